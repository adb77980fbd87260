/*
 * Keeps attribution and device identifiers as strings in one private SharedPreferences file. Every
 * public setter and getter goes through the same put and get helpers, so all keys share the file
 * NAME. A key that was never written reads back as an empty string, never null.
 */
package com.priletec.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的归因与设备数据，供之后的启动和上报读取
 */
public class AnalyticsPrefers {
    private static final String NAME = "analytics_prefers";
    private static final String USER_IDFA = "user_idfa";
    private static final String GPS_ADID = "gps_adid";
    private static final String TRACK_NETWORK = "track_network";
    private static final String USER_OAID = "user_oaid";

    private static SharedPreferences prefers(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a get
        // straight after a put already sees the new value.
        prefers(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // The empty-string default means callers test isEmpty, not null; AdjustTest reads "" for
        // GPS_ADID when no Google ad id was stored.
        return prefers(context).getString(key, "");
    }

    public static void setUserIDFA(Context context, String idfa) {
        put(context, USER_IDFA, idfa);
    }

    public static void setGpsAdId(Context context, String gpsAdId) {
        put(context, GPS_ADID, gpsAdId);
    }

    public static String getUserGAID(Context context) {
        return get(context, GPS_ADID);
    }

    public static void setTrackNetwork(Context context, String network) {
        put(context, TRACK_NETWORK, network);
    }

    public static String getTrackNetwork(Context context) {
        return get(context, TRACK_NETWORK);
    }

    public static void setUserOAID(Context context, String oaid) {
        put(context, USER_OAID, oaid);
    }

    public static String getUserOAID(Context context) {
        return get(context, USER_OAID);
    }
}
