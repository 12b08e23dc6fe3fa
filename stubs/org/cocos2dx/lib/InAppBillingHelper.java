/*
 * Stand-in for the store's billing service (not in this repository): it keeps and drops the
 * activity, and starts no purchase, so no activity result is ever its own and nothing is bought.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class InAppBillingHelper {

    private static final String TAG = InAppBillingHelper.class.getSimpleName();

    private static Activity sActivity;

    public static void initInAppBillingHelper(Activity activity) {
        sActivity = activity;
    }

    public static void handleOnResume() {
        Log.d(TAG, "handleOnResume - billing unavailable: " + sActivity);
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase was started, so the result belongs to someone else.
        return false;
    }

    public static void tearDownInAppBillingHelper() {
        sActivity = null;
    }
}
