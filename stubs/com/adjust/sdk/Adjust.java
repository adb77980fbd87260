/*
 * Stand-in for Adjust's Android SDK, which no registry here serves. It keeps the config given to
 * onCreate and writes each session, event and ad revenue it would send to the Android log under
 * the tag "Adjust". Attribution and adid come from Adjust's server: once started, the stand-in
 * answers the config's attribution listener itself, as an organic install unless a click was
 * handed to it first (handClick). The device's Google ad id is none unless one was handed to it
 * (handGoogleAdId).
 */
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static AdjustAttribution click;
    private static AdjustAttribution attribution;
    private static String adid;
    private static String googleAdId;

    /** What Adjust's server would learn from a click on a tracker link before the install. */
    public static synchronized void handClick(String network, String campaign, String adgroup, String creative) {
        click = new AdjustAttribution();
        click.network = network;
        click.campaign = campaign;
        click.adgroup = adgroup;
        click.creative = creative;
    }

    /** What Google Play services on the device would answer as its ad id. */
    public static synchronized void handGoogleAdId(String adId) {
        googleAdId = adId;
    }

    /**
     * Every call here replaces the config and clears attribution and adid, whereas Adjust's SDK
     * ignores a second onCreate in the same process and keeps the adid it already has.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        attribution = null;
        adid = null;
        Log.i(TAG, "start app_token=" + config.appToken + " environment=" + config.environment
                + " default_tracker=" + config.defaultTracker + " app_secret=" + config.hasAppSecret
                + " delay_start=" + config.delayStart + " log_level=" + config.logLevel);
        AdjustAttribution answer = click != null ? click : new AdjustAttribution();
        click = null;
        if (answer.network == null) {
            answer.network = "Organic";
        }
        OnAttributionChangedListener listener = config.attributionListener;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (Adjust.class) {
                adid = UUID.randomUUID().toString().replace("-", "");
                answer.adid = adid;
                attribution = answer;
            }
            Log.i(TAG, "attribution network=" + answer.network + " adid=" + answer.adid);
            if (listener != null) {
                listener.onAttributionChanged(answer);
            }
        }, (long) (config.delayStart * 1000));
    }

    /**
     * Only logs; Adjust's SDK tracks and sends sessions from these calls.
     */
    public static void onResume() {
        Log.i(TAG, "session resume");
    }

    public static void onPause() {
        Log.i(TAG, "session pause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event token=" + event.token + " revenue=" + event.revenue + " currency=" + event.currency);
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        Log.i(TAG, "ad revenue source=" + source + " payload=" + payload);
    }

    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        String answer;
        synchronized (Adjust.class) {
            answer = googleAdId;
        }
        new Handler(Looper.getMainLooper()).post(() -> onDeviceIdsRead.onGoogleAdIdRead(answer));
    }
}
