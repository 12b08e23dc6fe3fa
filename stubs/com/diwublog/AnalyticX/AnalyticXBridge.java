/*
 * Stand-in for the AnalyticX bridge (not in this repository): the context that its analytics calls
 * use.
 */
package com.diwublog.AnalyticX;

import android.content.Context;

public class AnalyticXBridge {

    public static Context sessionContext;
}
