/*
 * Stand-in for Unity's player, the host engine that loads this library; it is not rebuilt here.
 * UnitySendMessage writes the object, method and message it receives to the Android log under the
 * tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Only logs; Unity would call the method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
