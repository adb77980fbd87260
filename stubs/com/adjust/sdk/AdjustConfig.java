/*
 * Stand-in for part of Adjust's Android SDK, which no registry here serves; see Adjust.java.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    LogLevel logLevel;
    OnAttributionChangedListener attributionListener;
    String defaultTracker;
    boolean hasAppSecret;
    double delayStart;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    /**
     * Keeps only the fact that a secret was set and drops the five values, which Adjust's SDK uses
     * to sign its requests.
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        hasAppSecret = true;
    }

    public void setDelayStart(double seconds) {
        this.delayStart = seconds;
    }
}
