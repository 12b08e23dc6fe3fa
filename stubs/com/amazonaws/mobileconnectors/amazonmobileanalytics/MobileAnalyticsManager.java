/*
 * Stand-in for AWS Mobile Analytics (an analytics service, not served as a jar): one manager per
 * app id, each with its event and session clients.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> sInstances = new HashMap<String, MobileAnalyticsManager>();

    private final EventClient mEventClient = new EventClient();
    private final SessionClient mSessionClient = new SessionClient();

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId)
            throws InitializationException {
        if (context == null || appId == null || appId.isEmpty() || identityPoolId == null || identityPoolId.isEmpty()) {
            throw new InitializationException("A context, an app id and an identity pool id are required");
        }
        // Instances are keyed by app id, and the identity pool id is only checked for presence;
        // the real manager uses it for Cognito credentials to reach the service.
        MobileAnalyticsManager manager = sInstances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            sInstances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return mEventClient;
    }

    public SessionClient getSessionClient() {
        return mSessionClient;
    }
}
