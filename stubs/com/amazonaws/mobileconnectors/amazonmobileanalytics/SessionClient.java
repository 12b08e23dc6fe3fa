/* Stand-in for AWS Mobile Analytics (an analytics service, not served as a jar): the session. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {

    private static final String TAG = "MobileAnalytics";

    SessionClient() {
    }

    public void pauseSession() {
        Log.d(TAG, "Session paused");
    }

    public void resumeSession() {
        Log.d(TAG, "Session resumed");
    }
}
