/* Stand-in for the Facebook SDK (served only as AARs): app events and activations, logged. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String mPackageName;

    private AppEventsLogger(Context context) {
        mPackageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Events only reach the log, not Facebook, and a null bundle throws here, though the SDK
     * accepts one.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> values = new TreeMap<String, Object>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        Log.i(TAG, mPackageName + " event " + eventName + " " + values);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, context.getPackageName() + " activated");
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, context.getPackageName() + " deactivated");
    }
}
