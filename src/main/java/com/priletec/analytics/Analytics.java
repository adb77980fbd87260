/*
 * Collects install attribution and analytics for the app through three SDKs: Adjust, ThinkingData
 * and Reyun Tracking. It copies each attribution result into ThinkingData user properties,
 * AnalyticsPrefers and ThinkingManager's tracker network. Callers first get the shared object from
 * instance() and call initThinkingData, which sets the thinkingAnalyticsSDK field. Each
 * ThinkingData wrapper checks that field and only logs if it is still null. One of the initAdjust
 * variants or initReyun then sets up attribution, and the Adjust variants register this object so
 * every activity resume and pause reaches Adjust. Debug logging depends on a DEBUG_MODEL boolean
 * in the manifest meta-data, and a device report goes to a server with the reply passed on to
 * Unity.
 */
package com.priletec.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.reyun.tracking.sdk.Tracking;
import com.priletec.analytics.thinking.ThinkingManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity lifecycle callbacks only to forward resume and pause to Adjust. The
 * other callbacks are left empty.
 */
@SuppressWarnings("ALL")
public class Analytics implements Application.ActivityLifecycleCallbacks {
    private final String TAG = "Analytics";

    /**
     * Keys for the attribution user properties. The first two are written with user_set, so they
     * change whenever a new result arrives. USER_ONCE_SOURCE is written with user_setOnce, so the
     * first source recorded is the one kept.
     */
    public static final String USER_SOURCE = "kk_user_source";
    public static final String USER_CAMPAIGN = "user_campaign";
    public static final String USER_ONCE_SOURCE = "user_once_source";


    /**
     * Gets the resolved ad ID from getGAID, or Adjust's own adid when no Google ad ID was read.
     */
    public interface GetIDFAComplete {
        void onSucceed(String gaid);
    }

    /**
     * Asks Adjust for the Google advertising ID; the answer arrives later in onGoogleAdIdRead. A
     * non-empty ID is saved as both the IDFA and GPS ad ID preferences before the caller is told.
     * An empty ID falls back to Adjust.getAdid() for the caller and for the IDFA preference.
     */
    public void getGAID(Activity activity, GetIDFAComplete getIDFAComplete) {
        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String s) {
                if (!TextUtils.isEmpty(s)) {
                    AnalyticsPrefers.setUserIDFA(activity, s);
                    AnalyticsPrefers.setGpsAdId(activity, s);
                    getIDFAComplete.onSucceed(s);
                } else {
                    // In this branch the caller is notified before the preferences are written, so
                    // code inside onSucceed that reads the IDFA preference can still see the old
                    // value.
                    getIDFAComplete.onSucceed(Adjust.getAdid());
                    AnalyticsPrefers.setUserIDFA(activity, Adjust.getAdid());
                    AnalyticsPrefers.setGpsAdId(activity, s);
                }
            }
        });
    }

    /**
     * Returns without doing anything for a null activity. Otherwise it starts Reyun Tracking on
     * the application and records the Reyun device ID as the ry_id user property if one is already
     * known. It logs a "reyunstart" task event and then waits for the attribution query result.
     */
    public void initReyun(Activity activity, String appId, String channelId) {
        if (activity == null) {
            return;
        }
        // Taken before Tracking starts, so the time printed in the callback covers both SDK
        // start-up and the attribution query.
        long start = System.currentTimeMillis();
        Tracking.initWithKeyAndChannelId(activity.getApplication(), appId, channelId);
        boolean isDebug = readValueFromManifestForBool(activity, "DEBUG_MODEL");
        if (isDebug) {
            Log.e(TAG, " 初始化热云:" + Tracking.getDeviceId());
        }
        JSONObject reyunJson = new JSONObject();
        // Right after start-up the device ID can still be empty. In that case ry_id is only
        // written later, when the attribution callback runs.
        if (!TextUtils.isEmpty(Tracking.getDeviceId())) {
            try {
                reyunJson.put("ry_id", Tracking.getDeviceId());
                ThinkingManager.instance().setUserProperty(reyunJson, false);

            } catch (Exception e) {
                Log.e("ads", "convertJsonStringToJsonObject  JSONException = " + e.getLocalizedMessage());
            }
        }
        // Sent whether or not a device ID was available.
        ThinkingManager.instance().logTaskEventWithPage("reyun", "content", "reyunstart", true, "");


        // Runs when Reyun answers the attribution query. httpStatus goes into the "reyunresult"
        // event properties, and resultData must be a JSON object that contains an "info" object.
        Tracking.setAttributionQueryListener((httpStatus, resultData) -> {
            // The difference is in milliseconds; dividing by 1000F prints seconds, so 2350 ms
            // shows as 2.35.
            float useTime = System.currentTimeMillis() - start;
            if (isDebug) {
                Log.e(TAG, "用户数据回传成功: " + useTime / 1000F);
                Log.e(TAG, "热云回传结果 ==== " + resultData);
                Log.e(TAG, "热云用户ID: " + Tracking.getDeviceId());
            }
            try {
                JSONObject userProperty = new JSONObject();
                userProperty.put("ry_id", Tracking.getDeviceId());

                JSONObject eventProperties = new JSONObject();
                eventProperties.put("httpStatus", httpStatus);
                eventProperties.put("tech", "1");

                // An empty or non-JSON resultData gives null here, and the exception it causes is
                // logged by the catch below, so no user property, tracker update or
                // "reyunresult" event is sent for that callback.
                JSONObject info = convertJsonStringToJsonObject(resultData).getJSONObject("info");
                String result = info.optString("result");
                String channel = "";
                String spreadName = "";
                String adGroupName = "";
                String creativeName = "";
                // An organic result, in either case spelling, fixes the channel to "organic" and
                // leaves the other three fields empty. For example, result "Organic" leads to
                // setUserSource("organic", ""), which writes only kk_user_source because the
                // campaign is empty.
                if (result.equals("organic") || result.equals("Organic")) {
                    channel = "organic";
                } else {
                    channel = info.optString("channel");
                    spreadName = info.optString("spreadname");
                    adGroupName = info.optString("ry_ad_group_name");
                    creativeName = info.optString("creativename");
                }

                // Writes through the shared instance's ThinkingData SDK, so if initThinkingData
                // has not run this only logs.
                setUserSource(channel, spreadName);

                ThinkingManager.instance().setUserProperty(userProperty, false);
                ThinkingManager.instance().updateTrackerNetwork(channel, spreadName, adGroupName, creativeName);
                ThinkingManager.instance().logTaskEventWithPage("reyun", "content", "reyunresult", true, eventProperties.toString());

            } catch (Exception e) {
                Log.e(TAG, "热云回传结果解析失败: " + e);
            }
        });
    }


    public void setTrackingEvent(String eventId) {
        Tracking.setEvent(eventId);
    }

    public void logReYunRegister(String accountId) {
        Tracking.setRegisterWithAccountID(accountId);
    }

    /**
     * Passes the payment straight to Reyun, with the amount as a float.
     */
    public void logReYunRevenue(String accountId, String transactionId, String productName, float amount) {
        Tracking.setPayment(accountId, transactionId, productName, amount);
    }


    /**
     * Holds the shared object that instance() creates the first time it is called. The field is
     * public, so assigning it changes what later instance() calls return.
     */
    public static Analytics instance = null;

    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Stays null until initThinkingData gets a non-empty app ID. Every ThinkingData wrapper below
     * checks it before using it.
     */
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;

    /**
     * Creates the SDK only once, and only for a non-empty app ID; auto-tracking is switched on
     * right after. A second call, or an empty ID, only logs and keeps the current field value.
     */
    public void initThinkingData(Context context, String thinkingDataAppId) {
        if (thinkingAnalyticsSDK == null && !TextUtils.isEmpty(thinkingDataAppId)) {
            thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, thinkingDataAppId, "https://analytics.example/");
            setThinkingDataAutoTrack(thinkingAnalyticsSDK);
        } else {
            Log.e(TAG, "请不要重复初始化数数");
        }

    }

    /**
     * Turns on the SDK's static track log only after initialization; before that the call does
     * nothing.
     */
    public void setThinkingDataDebugLog() {
        if (thinkingAnalyticsSDK != null) {
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
    }

    /**
     * 开启数数SDK自动事件追踪功能
     */
    private void setThinkingDataAutoTrack(ThinkingAnalyticsSDK thinkingAnalyticsSDK) {
        // With a non-null SDK it turns on automatic install, start, end and crash events; with
        // null it only logs.
        if (thinkingAnalyticsSDK != null) {
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<>();
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            thinkingAnalyticsSDK.enableAutoTrack(eventList);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 通过 ThinkingAnalyticsSDK.track 上传自定义事件，jsonstr 为可选的事件属性
     */
    protected void logThinkingDataEvent(String eventName, String jsonstr) {
        // An empty or malformed string becomes null. The JSONObject overload then sends the event
        // with no properties.
        logThinkingDataEvent(eventName, convertJsonStringToJsonObject(jsonstr));
    }

    public void logThinkingDataEvent(String eventName, JSONObject jsonObject) {
        // A null jsonObject does not drop the event: it falls back to track(eventName) with no
        // properties.
        if (thinkingAnalyticsSDK != null) {
            if (jsonObject != null) {
                thinkingAnalyticsSDK.track(eventName, jsonObject);
            } else {
                thinkingAnalyticsSDK.track(eventName);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }

    }

    /**
     * 时长事件：调用 timeEvent 记录事件开始的时间，之后调用 track 上传该事件时会携带事件时长。
     */
    public void logThinkingDataTimeEvent(String eventName) {

        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.timeEvent(eventName);
        } else {
            Log.e(TAG, "请先初始化数数");
        }

    }

    /**
     * 设置用户属性（user_set），参数为 JSON 字符串
     */
    public void setThinkingDataUserProperty(String jsonstr) {
        // An empty or malformed string turns into a null object, and that null is passed on to
        // user_set.
        setThinkingDataUserProperty(convertJsonStringToJsonObject(jsonstr));
    }

    /**
     * 获取当前用户的访客 ID。
     */
    public String getThinkingDataDistinctId() {
        // Returns an empty string, not null, when ThinkingData is not initialized.
        String distinctId = "";
        if (thinkingAnalyticsSDK != null) {
            distinctId = thinkingAnalyticsSDK.getDistinctId();
        } else {
            Log.e(TAG, "获取ThinkingDataDistinctId失败,请先初始化ThinkingData");
        }
        return distinctId;
    }

    /**
     * 设置用户属性（user_set）
     */
    public void setThinkingDataUserProperty(JSONObject jsonObject) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_set(jsonObject);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 不可变属性（user set once）     只需要设置一次成功后就不能更改的用户属性，使用 user_setOnce 方法设置。
     */
    public void setThinkingDataUserOnceProperty(JSONObject jsonObject) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_setOnce(jsonObject);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 公共事件属性(super properties)，参数为 JSON 字符串
     * 一旦设置，之后上传的所有事件均包含此属性。
     */
    public void setThinkingDataUserSuperProperty(String jsonstr) {
        setThinkingDataUserSuperProperty(convertJsonStringToJsonObject(jsonstr));
    }

    /**
     * 设置公共事件属性(super properties)
     */
    public void setThinkingDataUserSuperProperty(JSONObject jsonObject) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.setSuperProperties(jsonObject);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 清除指定 key 的公共事件属性
     */
    public void unSetThinkingDataUserSuperProperty(String key) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.unsetSuperProperty(key);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 用户唯一标识（设置accountId账号ID），为空时不设置
     */
    public void setThinkingDataUserID(String accountId) {
        if (thinkingAnalyticsSDK != null) {
            // An empty account ID is ignored without any log, and the current login stays as it
            // is.
            if (!TextUtils.isEmpty(accountId)) {
                thinkingAnalyticsSDK.login(accountId);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 清除当前用户的账号 ID。
     */
    public void setThinkingDataLogout() {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.logout();
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 用户唯一标识（设置distinctId（访客id）），为空时不设置
     */
    public void setThinkingDataVisitorID(String distinctId) {
        if (thinkingAnalyticsSDK != null) {
            // An empty distinct ID is ignored without any log.
            if (!TextUtils.isEmpty(distinctId)) {
                thinkingAnalyticsSDK.identify(distinctId);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }


    /**
     * 可累加用户属性(user add)，properties 为空时不上传
     */
    public void setThinkingDataUserAdd(JSONObject properties) {
        if (thinkingAnalyticsSDK != null) {
            // A null object is skipped, so a malformed string sent through the overload below
            // uploads nothing.
            if (properties != null) {
                thinkingAnalyticsSDK.user_add(properties);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * Turns the string into a JSONObject with convertJsonStringToJsonObject; null or malformed
     * input ends up as a skipped null.
     */
    protected void setThinkingDataUserAdd(String jsonstr) {
        setThinkingDataUserAdd(convertJsonStringToJsonObject(jsonstr));
    }


    /**
     * 不可变用户属性（user set once）
     * * 只需要设置一次成功后就不能更改的用户属性，使用 user_setOnce 方法设置。
     */
    public void setThinkingDataUserOnce(JSONObject jsonObject) {
        if (thinkingAnalyticsSDK != null) {
            // A null object is dropped here, so a malformed string from the overload below uploads
            // nothing.
            if (jsonObject != null) {
                thinkingAnalyticsSDK.user_setOnce(jsonObject);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    public void setThinkingDataUserOnce(String jsonstr) {
        // Logs the raw string every time, whether or not DEBUG_MODEL is set.
        Log.e(TAG, "json == 11111" + jsonstr);
        setThinkingDataUserOnce(convertJsonStringToJsonObject(jsonstr));
    }


    /**
     * 删除用户
     */
    public void deleteThinkingDataUser() {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_delete();
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * Chooses the Adjust sandbox environment with verbose logging when DEBUG_MODEL is set, and
     * production otherwise. With no default tracker, the source is learned from the attribution
     * callback. With a default tracker, that tracker is recorded as the source at once and no
     * attribution listener is installed. Adjust starts only after the config is complete, and then
     * this object is registered for lifecycle callbacks.
     */
    public void initAdjust(Application application, String appId, String defaultTracker) {

        boolean isDebug = readValueFromManifestForBool(application, "DEBUG_MODEL");
        //创建adjust配置
        AdjustConfig config = new AdjustConfig(application, appId, isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        if (TextUtils.isEmpty(defaultTracker)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // A callback with a blank network changes nothing, so earlier stored values
                    // stay.
                    if (!TextUtils.isEmpty(attribution.network)) {
                        if (isDebug) {
                            Log.e(TAG, "归因信息: " + attribution.network + "attribution adid = " + attribution.adid);
                        }
                        AnalyticsPrefers.setTrackNetwork(application, attribution.network);
                        ThinkingManager.instance().updateTrackerNetwork(attribution.network, attribution.campaign, attribution.adgroup, attribution.creative);
                        setUserSource(attribution.network, attribution.campaign);
                        setUserOnceSource(attribution.network);
                    }
                }
            });
        } else {
            config.setDefaultTracker(defaultTracker);
            // A null campaign means only kk_user_source is written.
            setUserSource(defaultTracker, null);
            setUserOnceSource(defaultTracker);
        }
        //调用adjust sdk初始化
        Adjust.onCreate(config);
        AdjustAdImpressionData.updateAdImpressionData();
        // Each resumed or paused activity is passed to Adjust through the callbacks at the end of
        // the class.
        application.registerActivityLifecycleCallbacks(this);
    }


    /**
     * 获取归因网络名字
     */
    public String getAdjustNetWorkName() {
        // Returns an empty string before Adjust has any attribution. Otherwise it also saves the
        // network in preferences, so getAdjustNetwork returns it later.
        if (Adjust.getAttribution() != null) {
            String network = Adjust.getAttribution().network;
            setAdjustNetwork(network);
            return Adjust.getAttribution().network;
        } else {
            return "";
        }

    }


    /**
     * Uses DeviceUtil's application context for both the debug check and the preference write.
     */
    public void setAdjustNetwork(String network) {
        if (readValueFromManifestForBool(DeviceUtil.getApplication(), "DEBUG_MODEL")) Log.e(TAG, "unity 调用归因信息: " + network);
        AnalyticsPrefers.setTrackNetwork(DeviceUtil.getApplication(), network);
    }


    /**
     * Returns the network last saved by an attribution callback, getAdjustNetWorkName or
     * setAdjustNetwork.
     */
    public String getAdjustNetwork() {
        return AnalyticsPrefers.getTrackNetwork(DeviceUtil.getApplication());
    }

    // 设置用户属性
    private void setUserSource(String source, String campaign) {
        // If source is null, org.json's put leaves the key out, so the object can be empty when it
        // is uploaded.
        JSONObject properties = new JSONObject();
        try {
            properties.put(USER_SOURCE, source);
            if (!TextUtils.isEmpty(campaign)) {
                properties.put(USER_CAMPAIGN, campaign);
            }
            // Goes through the shared instance's SDK field, not this object's, although the two
            // are the same when callers use instance().
            instance().setThinkingDataUserProperty(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the source with user_setOnce, so later sources do not replace the first one.
     */
    private void setUserOnceSource(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(USER_ONCE_SOURCE, source);
            instance().setThinkingDataUserOnceProperty(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Variant of initAdjust that also sets the app secret and handles China. It logs INIT_ADJUST,
     * which only reaches ThinkingData if that SDK was initialized first, and makes sure an OAID is
     * being fetched. In China it also reads OAID and IMEI through the Adjust plugins and delays
     * the SDK start. Its attribution callback also sends an INIT_AF_RESULT event that includes how
     * long attribution took.
     */
    public void initAdjust(Application application, String appId,
                           long secretId, long info1, long info2,
                           long info3, long info4, boolean isChinaRegion, String defaultTracker) {
        // The cast chooses the JSONObject overload, so the event is sent with no properties.
        logThinkingDataEvent("INIT_ADJUST", (JSONObject) null);
        setOaId(application);
        boolean isDebug = readValueFromManifestForBool(application, "DEBUG_MODEL");
        long startTimeStamp = System.currentTimeMillis();
        if (isChinaRegion) {
            AdjustOaid.readOaid();
            AdjustImei.readImei();
        }
        if (isDebug) Log.e(TAG, isChinaRegion ? "中国区延迟5秒" : "海外直接初始化Adjust:");
        AdjustConfig config = new AdjustConfig(application, appId,
                isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        // The secret ID and the four info values are passed to Adjust unchanged.
        config.setAppSecret(secretId, info1, info2, info3, info4);
        if (isChinaRegion) {
            // 设置AdjustConfig对象的delayStart属性
            config.setDelayStart(5);
        }
        if (TextUtils.isEmpty(defaultTracker)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // Seconds since this method began. For example, a callback 6200 ms later gives
                    // 6.2, and in China this includes the 5-second delayed start.
                    double availableTime = (System.currentTimeMillis() - startTimeStamp) / 1000f;

                    if (!TextUtils.isEmpty(attribution.network)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("attribution_id", attribution.network);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stores the network name under "attribution_id"; the other path in
                        // initAdjustInChina writes the Adjust adid under the same key.
                        ThinkingManager.instance().setUserProperty(json, false);

                        if (isDebug) {
                            Log.e(TAG, "归因信息:" + attribution.network);
                            Log.e(TAG, "初始化时长:" + availableTime);
                            Log.e(TAG, "Adjust ADID:" + Adjust.getAdid());
                        }

                        AnalyticsPrefers.setTrackNetwork(application, attribution.network);
                        ThinkingManager.instance().updateTrackerNetwork(attribution.network, attribution.campaign, attribution.adgroup, attribution.creative);

                        setUserSource(attribution.network, attribution.campaign);
                        setUserOnceSource(attribution.network);

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("network", attribution.network);
                            properties.put("campaign", attribution.campaign);
                            properties.put("creative", attribution.creative);
                            // The duration is a double in seconds, worked out the same way as
                            // availableTime above.
                            properties.put("duration", availableTime);
                            properties.put("adid", attribution.adid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        logThinkingDataEvent("INIT_AF_RESULT", properties);
                    }
                }
            });
        } else {
            config.setDefaultTracker(defaultTracker);
            setUserSource(defaultTracker, null);
            setUserOnceSource(defaultTracker);
        }

        if (isDebug) config.setLogLevel(LogLevel.VERBOSE);

        Adjust.onCreate(config);
        AdjustAdImpressionData.updateAdImpressionData();
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Starts an OAID lookup only when none is stored yet. The result is saved later, in the
     * callback, so uploadAdjustUserDataToServer sends whatever value is stored at the time it
     * runs.
     */
    private void setOaId(Context context) {
        if (TextUtils.isEmpty(AnalyticsPrefers.getUserOAID(context))) {
            OaidHelper.getOaid(context, oaid -> {
                AnalyticsPrefers.setUserOAID(context, oaid);
            });
        }
    }

    /**
     * Takes a config the caller has already built and installs this class's attribution listener
     * on it. It reads IMEI and OAID, logs "adjuststart", starts Adjust and registers the lifecycle
     * callbacks. It then writes Adjust's current adid as attribution_id through
     * setUserPropertyAds. Unlike the other Adjust paths, there is no default-tracker branch, and
     * the impression data update runs only inside the callback.
     */
    public void initAdjustInChina(Application application, AdjustConfig config, AdjustInitCallback adjustInitCallback) {
        AdjustImei.readImei();
        AdjustOaid.readOaid();
        ThinkingManager.instance().logTaskEventWithPageAds("adjust", "content", "adjuststart", true, "");
        boolean isDebug = readValueFromManifestForBool(application, "DEBUG_MODEL");
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Sent for every attribution callback, including ones whose network is blank.
                ThinkingManager.instance().logTaskEventWithPageAds("adjust", "content", "adjustresult", true, "");
                if (!TextUtils.isEmpty(attribution.network)) {
                    JSONObject userProperty = new JSONObject();
                    try {
                        userProperty.put("attribution_id", attribution.network);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ThinkingManager.instance().setUserProperty(userProperty, false);
                    AdjustAdImpressionData.updateAdImpressionData();
                    if (isDebug) {
                        AnalyticsLog.LogE(TAG, "归因信息: " + attribution.network);
                    }
                    // The callback is optional. It runs before the tracker network and preferences
                    // are updated, so getAdjustNetwork called from onSuccess still returns the
                    // previous network.
                    if (adjustInitCallback != null) {
                        adjustInitCallback.onSuccess(attribution);
                    }

                    ThinkingManager.instance().updateTrackerNetwork(attribution.network, attribution.campaign, attribution.adgroup, attribution.creative);
                    AnalyticsPrefers.setTrackNetwork(application, attribution.network);
                    setUserSource(attribution.network, attribution.campaign);
                    setUserOnceSource(attribution.network);
                }
            }
        });

        if (isDebug) config.setLogLevel(LogLevel.VERBOSE);

        //调用adjust sdk初始化
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(this);
        // This runs right after Adjust.onCreate and sets attribution_id to the adid; later the
        // callback sets the same key to the network name through setUserProperty.
        JSONObject json = new JSONObject();
        try {
            json.put("attribution_id", Adjust.getAdid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ThinkingManager.instance().setUserPropertyAds(json, false);
    }


    /**
     * Called from initAdjustInChina only for attribution results that have a non-empty network.
     */
    public interface AdjustInitCallback {

        void onSuccess(AdjustAttribution attribution);

    }


    /**
     * An empty token only logs. A non-empty token is sent to Adjust only once
     * AdjustAdImpressionData.isInit is true; before that it is handed to AdjustAdImpressionData as
     * type "other" with no revenue or currency.
     */
    public void logAdjustEvent(String token) {
        if (!TextUtils.isEmpty(token)) {
            if (AdjustAdImpressionData.isInit) {
                AdjustEvent adjustEvent = new AdjustEvent(token);
                Adjust.trackEvent(adjustEvent);
            } else {
                AdjustAdImpressionData.addAdImpressionData("other", token, null, null);
            }
        } else {
            AnalyticsLog.LogE(TAG, "logAdjustEvent: token不能为空");
        }

    }

    public void logAdjustRevenueEvent(String token, double price, String currency) {
        if (!TextUtils.isEmpty(token)) {
            // The revenue event is always both stored and sent, whatever the isInit state. The
            // price is passed as text, so 0.99 becomes "0.99".
            AdjustAdImpressionData.addAdImpressionData("revenue", token, String.valueOf(price), currency);
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.setRevenue(price, currency);
            Adjust.trackEvent(adjustEvent);
        } else {
            AnalyticsLog.LogE(TAG, "logAdjustRevenueEvent: token不能为空");
        }

    }


    /**
     * Reports the JSON to Adjust as ad revenue under a fixed source name; a null object is
     * ignored.
     */
    public void logAdjustAdsRevenue(JSONObject json) {
        if (json != null) {
            Adjust.trackAdRevenue("mopub", json);
        }
    }


    /**
     * Finds UnityPlayer by reflection, so the class is only needed at run time. If the class is
     * missing or the call fails, it only logs. Both names must be non-null, because the length
     * check runs outside the try; an empty name skips the send.
     */
    private void sendUnityMsg(String objName, String methName, String message) {

        if (objName.length() == 0 || methName.length() == 0) return;

        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");

            Method sendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMessage.invoke(null, objName, methName, message);
        } catch (Exception e) {
            Log.e(TAG, "sendUnityMessage: 异常");
        }

    }


    /**
     * 上报设备信息，并把服务器返回结果发送给 Unity
     */
    public void uploadAdjustUserDataToServer(String gameObjectName, String gameObjectFuncName) {
        // requireNonNull throws if DeviceUtil has no application yet, so this must run after that
        // is set.
        boolean isDebug = readValueFromManifestForBool(Objects.requireNonNull(DeviceUtil.getApplication()), "DEBUG_MODEL");
        // A LinkedHashMap keeps the parameters in the order they are added below.
        LinkedHashMap params = new LinkedHashMap<>();
        params.put("packageName", DeviceUtil.getPackageName());
        params.put("deviceType", "android");
        params.put("androidId", DeviceUtil.getAndroidId());
        params.put("oaId", AnalyticsPrefers.getUserOAID(DeviceUtil.getApplication()));

        // A new random UUID is made for each call, so repeated uploads from the same device send
        // different android_uuid values.
        params.put("android_uuid", UUID.randomUUID().toString());
        params.put("api_level", "" + Build.VERSION.SDK_INT);
        params.put("api_version", DeviceUtil.getVersionName());
        params.put("created_at", DeviceUtil.getCreateDate());
        params.put("device_id", DeviceUtil.getDeviceId());
        params.put("device_name", Build.BRAND);
        params.put("device_type", DeviceUtil.isTablet());
        params.put("event_buffering_enabled", "0");
        params.put("gps_adid", AnalyticsPrefers.getUserGAID(DeviceUtil.getApplication()));
        params.put("imei", DeviceUtil.getIMEI(1));
        params.put("imeis", DeviceUtil.getIMEI(0));
        params.put("initiated_by", "sdk");
        if (isDebug) {
            AnalyticsLog.LogE("Adjust", "上传的参数" + params.toString());
        }
        // The request runs asynchronously, and OkHttp calls back on a background thread. Whatever
        // happens, Unity gets either the server's body or a fixed JSON reply with code 1001 and
        // empty attribution fields.
        HttpManager.getSingleInstance().getApi("post", "/csl/user/open/strategy", params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AnalyticsLog.LogE(TAG, "AdjustReport异常" + e.getMessage());
                sendUnityMsg(gameObjectName, gameObjectFuncName, "{\n" +
                        "    \"code\": 1001,\n" +
                        "    \"msg\": \"服务器链接异常\",\n" +
                        "    \"records\": {\n" +
                        "        \"networkName\": \"\",\n" +
                        "        \"campaignName\": \"\",\n" +
                        "        \"strategy\": \"-2\",\n" +
                        "        \"adGroup\": \"\",\n" +
                        "        \"creative\": \"\"\n" +
                        "    }\n" +
                        "}");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String msg;
                try {
                    if (response.isSuccessful()) {
                        // A successful response with no body sends nothing to Unity.
                        if (response.body() != null) {
                            msg = response.body().string();
                            AnalyticsLog.LogE(TAG, "AdjustReport  response =  " + msg);
                            sendUnityMsg(gameObjectName, gameObjectFuncName, msg);
                        }
                    } else {
                        // The response is closed before the fallback reply is sent, because its
                        // body is never read in this branch.
                        response.close();
                        AnalyticsLog.LogE(TAG, "AdjustReport 服务器异常");
                        sendUnityMsg(gameObjectName, gameObjectFuncName, "{\n" +
                                "    \"code\": 1001,\n" +
                                "    \"msg\": \"服务器链接异常\",\n" +
                                "    \"records\": {\n" +
                                "        \"networkName\": \"\",\n" +
                                "        \"campaignName\": \"\",\n" +
                                "        \"strategy\": \"-2\",\n" +
                                "        \"adGroup\": \"\",\n" +
                                "        \"creative\": \"\"\n" +
                                "    }\n" +
                                "}");
                    }
                } catch (Exception e) {
                    // If reading the body fails, the error is only logged and Unity gets no
                    // message.
                    AnalyticsLog.LogE(TAG, "msg == " + e.getMessage());
                }
            }
        });
    }


    /**
     * Returns null for null or empty input and for malformed JSON, so every caller has to handle
     * null.
     */
    public JSONObject convertJsonStringToJsonObject(String jsonStr) {
        if (jsonStr != null && !TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Returns an empty string if the package lookup fails or the app has no meta-data (the
     * resulting exception is caught). If only the key is missing, Bundle.getString returns null.
     */
    public String readValueFromManifestToString(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns false when the key is missing, the meta-data is absent, or any exception happens.
     */
    public boolean readValueFromManifestForBool(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getBoolean(name, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies each top-level key into a Bundle as a string. For example, {"a":1,"b":true} becomes
     * "a"→"1" and "b"→"true", and a nested object becomes its JSON text. Null or empty input
     * returns null; malformed JSON returns the empty Bundle made before parsing.
     */
    public Bundle convertJsonToBundle(String jsonstr) {
        Bundle bundle = null;
        if (jsonstr != null && !TextUtils.isEmpty(jsonstr)) {
            try {
                bundle = new Bundle();
                JSONObject jsonObject = new JSONObject(jsonstr);
                Iterator<String> iterator = jsonObject.keys();
                String key = null;
                String value = null;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = String.valueOf(jsonObject.get(key));
                    bundle.putString(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Tells Adjust the app is in the foreground whenever any activity resumes.
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Matches onActivityResumed so Adjust can close the session while no activity is shown.
        Adjust.onPause();

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
