/* Stand-in for the Facebook SDK (served only as AARs): its start. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    /** The stand-in reads no app id or settings, so starting only logs. */
    public static void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
