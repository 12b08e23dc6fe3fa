/*
 * Stand-in for Fabric (a crash-report service, not in this repository): starts the kits it is
 * given.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
        }
    }
}
