/*
 * Stand-in for the cocos2d-x engine's helper (the engine is not in this repository): the activity's
 * application context, one "GL" thread that runs posted runnables in order, and the display's dpi.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxHelper {

    private static Activity sActivity;

    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GL");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Context getContext() {
        return sActivity == null ? null : sActivity.getApplicationContext();
    }

    public static void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }

    public static float getMaxDPIValue() {
        DisplayMetrics metrics = sActivity.getResources().getDisplayMetrics();
        return Math.max(metrics.xdpi, metrics.ydpi);
    }
}
