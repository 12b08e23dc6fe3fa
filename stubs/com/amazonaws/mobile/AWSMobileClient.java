/*
 * Stand-in for the AWS sign-in glue code (generated per app, not in this repository): the default
 * client holds an IdentityManager over the real SDK's CognitoCachingCredentialsProvider for the
 * identity pool and region that were set.
 */
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.regions.Regions;

public class AWSMobileClient {

    private static String sIdentityPoolId;
    private static String sRegionId;
    private static AWSMobileClient sDefaultMobileClient;

    private final IdentityManager mIdentityManager;

    private AWSMobileClient(IdentityManager identityManager) {
        mIdentityManager = identityManager;
    }

    public static void setIdentityPoolId(String identityPoolId) {
        sIdentityPoolId = identityPoolId;
    }

    public static String getIdentityPoolId() {
        return sIdentityPoolId;
    }

    public static void setRegionId(String regionId) {
        sRegionId = regionId;
    }

    /**
     * Throws when no client can be made, so that callers waiting for a default client stop.
     */
    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (sDefaultMobileClient != null) {
            return;
        }
        if (context == null || sIdentityPoolId == null || sRegionId == null) {
            throw new IllegalStateException("A context, an identity pool id and a region are required");
        }
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                context, sIdentityPoolId, Regions.fromName(sRegionId));
        sDefaultMobileClient = new AWSMobileClient(new IdentityManager(provider));
    }

    public static synchronized AWSMobileClient defaultMobileClient() {
        return sDefaultMobileClient;
    }

    public static synchronized void setDefaultMobileClient(AWSMobileClient client) {
        sDefaultMobileClient = client;
    }

    public IdentityManager getIdentityManager() {
        return mIdentityManager;
    }
}
