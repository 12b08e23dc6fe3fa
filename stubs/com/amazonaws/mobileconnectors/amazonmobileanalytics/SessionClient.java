/* Stand-in for AWS Mobile Analytics (an analytics service, not served as a jar): the session. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {

    private static final String TAG = "MobileAnalytics";

    private boolean mPaused = false;

    SessionClient() {
    }

    public synchronized void pauseSession() {
        mPaused = true;
        Log.d(TAG, "Session paused");
    }

    public synchronized void resumeSession() {
        mPaused = false;
        Log.d(TAG, "Session resumed");
    }
}
