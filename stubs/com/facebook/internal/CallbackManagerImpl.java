/*
 * Stand-in for the Facebook SDK (served only as AARs): routes a screen's result by its request code
 * to the login or dialog callback registered for it. A screen reports a cancel with
 * RESULT_CANCELED, or with RESULT_OK and the extra "completionGesture" = "cancel".
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    public static final String EXTRA_COMPLETION_GESTURE = "completionGesture";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public static boolean isCancel(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_CANCELED || data == null
                || "cancel".equals(data.getStringExtra(EXTRA_COMPLETION_GESTURE));
    }
}
