/*
 * Stand-in for part of Adjust's Android SDK, which no registry here serves; see Adjust.java.
 */
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {
    /**
     * Only logs; Adjust's plugin turns on IMEI reading.
     */
    public static void readImei() {
        Log.i("Adjust", "IMEI reading on");
    }
}
