/*
 * Writes an error-level message under the given tag to Android's log.
 */
package com.priletec.analytics;

import android.util.Log;

public class AnalyticsLog {

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
