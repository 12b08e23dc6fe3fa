/*
 * Stand-in for Crashlytics (a crash-report service, not in this repository): keeps custom keys and
 * log lines, logs each, and on an uncaught exception logs a report with the exception, the keys and
 * the lines before handing on to the previous handler.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> sKeys = new LinkedHashMap<String, String>();
    private static final List<String> sLines = new ArrayList<String>();
    private static boolean sStarted = false;

    @Override
    protected void onStart(Context context) {
        synchronized (Crashlytics.class) {
            if (sStarted) {
                return;
            }
            sStarted = true;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                synchronized (Crashlytics.class) {
                    Log.e(TAG, "Crash report: " + throwable + ", keys: " + sKeys + ", log: " + sLines, throwable);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
        Log.d(TAG, "setString " + key + " = " + value);
    }

    public static synchronized void log(String message) {
        sLines.add(message);
        Log.d(TAG, "log " + message);
    }
}
