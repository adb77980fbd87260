/*
 * Stand-in for part of Adjust's Android SDK, which no registry here serves; see Adjust.java.
 */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
