/*
 * Stand-in for Reyun's tracking SDK, which no registry here serves. It makes a device id at init,
 * writes each event to the Android log under the tag "Tracking", and answers the attribution
 * listener as Reyun's server would: organic unless a click was handed to it first (handClick).
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tracking {
    private static final String TAG = "Tracking";

    public interface AttributionQueryListener {
        void onComplete(int httpStatus, String resultData);
    }

    private static String deviceId;
    private static JSONObject click;

    /** What Reyun's server would learn from a click on a tracking link before the install. */
    public static synchronized void handClick(String channel, String spreadName, String adGroupName, String creativeName) {
        try {
            click = new JSONObject().put("result", "nonorganic").put("channel", channel).put("spreadname", spreadName)
                    .put("ry_ad_group_name", adGroupName).put("creativename", creativeName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        deviceId = UUID.randomUUID().toString();
        Log.i(TAG, "init app_key=" + appKey + " channel=" + channelId + " device_id=" + deviceId);
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static synchronized void setAttributionQueryListener(AttributionQueryListener listener) {
        String result;
        try {
            JSONObject info = click != null ? click : new JSONObject().put("result", "organic");
            result = new JSONObject().put("info", info).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        click = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(200, result));
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "event " + eventName + " device_id=" + getDeviceId());
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "register account=" + accountId + " device_id=" + getDeviceId());
    }

    public static void setPayment(String accountId, String transactionId, String productName, float amount) {
        Log.i(TAG, "payment account=" + accountId + " transaction=" + transactionId + " product=" + productName
                + " amount=" + amount + " device_id=" + getDeviceId());
    }
}
