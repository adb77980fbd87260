/*
 * Stand-in for ThinkingData's Android SDK, which no registry here serves.
 * It keeps one instance per app id with its distinct id, account id, super properties and timed
 * event starts, and writes each record it would upload to the Android log under its own tag.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingAnalyticsSDK";

    public enum AutoTrackEventType {APP_INSTALL, APP_START, APP_END, APP_CRASH}

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String appId;
    private String distinctId = UUID.randomUUID().toString();
    private String accountId;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timedEvents = new HashMap<>();

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    /**
     * Context and serverUrl are ignored here, and nothing leaves the process: each record only
     * goes to the log, whereas ThinkingData's SDK uploads its records to serverUrl.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK instance = instances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId);
            instances.put(appId, instance);
        }
        return instance;
    }

    public static void enableTrackLog(boolean enable) {
        Log.i(TAG, "track log " + (enable ? "on" : "off"));
    }

    /**
     * Only logs the list; ThinkingData's SDK would then record install, start and end events on
     * its own, which never happens in this stub.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.i(TAG, "auto track " + eventTypes);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = merge(merge(new JSONObject(), superProperties), properties);
        Long start = timedEvents.remove(eventName);
        Double duration = start == null ? null : (SystemClock.elapsedRealtime() - start) / 1000d;
        upload("track", eventName, all, duration);
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    public void user_set(JSONObject properties) {
        upload("user_set", null, properties, null);
    }

    public void user_setOnce(JSONObject properties) {
        upload("user_setOnce", null, properties, null);
    }

    public void user_add(JSONObject properties) {
        upload("user_add", null, properties, null);
    }

    public void user_delete() {
        upload("user_del", null, null, null);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void logout() {
        accountId = null;
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    private synchronized void upload(String type, String eventName, JSONObject properties, Double duration) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("event", eventName);
            record.put("app_id", appId);
            record.put("distinct_id", distinctId);
            record.put("account_id", accountId);
            record.put("duration", duration);
            record.put("properties", merge(new JSONObject(), properties));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, record.toString());
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    into.put(key, from.get(key));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return into;
    }
}
