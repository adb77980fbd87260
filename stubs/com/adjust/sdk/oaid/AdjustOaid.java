/*
 * Stand-in for part of Adjust's Android SDK, which no registry here serves; see Adjust.java.
 */
package com.adjust.sdk.oaid;

import android.util.Log;

public class AdjustOaid {
    /**
     * Only logs; Adjust's plugin turns on OAID reading.
     */
    public static void readOaid() {
        Log.i("Adjust", "OAID reading on");
    }
}
