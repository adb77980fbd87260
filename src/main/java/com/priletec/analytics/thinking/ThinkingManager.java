/*
 * Wraps Analytics' ThinkingData calls for attribution: user properties set either always or once,
 * task events built from an optional JSON string plus three fixed fields, and the four tracker
 * fields registered as super properties. The Ads variants forward unchanged to their plain
 * counterparts. Every method ends in an Analytics call, so ThinkingData must already be started
 * there; before that, ThinkingDataTest shows the calls are only logged.
 */
package com.priletec.analytics.thinking;

import com.priletec.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过 Analytics 的数数接口上报归因相关的用户属性与任务事件
 */
public class ThinkingManager {

    public static final String TRACKER_NETWORK = "tracker_network";
    public static final String TRACKER_CAMPAIGN = "tracker_campaign";
    public static final String TRACKER_ADGROUP = "tracker_adgroup";
    public static final String TRACKER_CREATIVE = "tracker_creative";

    private static ThinkingManager instance = null;

    public static ThinkingManager instance() {
        if (instance == null) {
            instance = new ThinkingManager();
        }
        return instance;
    }

    /**
     * once 为 true 时使用 user_setOnce，否则 user_set
     */
    public void setUserProperty(JSONObject properties, boolean once) {
        if (once) {
            Analytics.instance().setThinkingDataUserOnceProperty(properties);
        } else {
            Analytics.instance().setThinkingDataUserProperty(properties);
        }
    }

    public void setUserPropertyAds(JSONObject properties, boolean once) {
        setUserProperty(properties, once);
    }

    /**
     * 上报名为 step 的事件，携带 task、page、success 以及 extraJson（可选的 JSON 字符串）中的每个属性
     */
    public void logTaskEventWithPage(String task, String page, String step, boolean success, String extraJson) {
        // Empty text, malformed JSON or a JSON array all give null here, as HelpersTest shows for
        // "" and "[1]", so a new empty object is used instead.
        JSONObject properties = Analytics.instance().convertJsonStringToJsonObject(extraJson);
        if (properties == null) {
            properties = new JSONObject();
        }
        try {
            // These are put after the extra properties, so a task, page or success key inside
            // extraJson is overwritten by the arguments.
            properties.put("task", task);
            properties.put("page", page);
            properties.put("success", success);
        } catch (JSONException e) {
            // The keys are non-null constants, so this catch is not expected to run, and the event
            // is logged either way.
            e.printStackTrace();
        }
        Analytics.instance().logThinkingDataEvent(step, properties);
    }

    public void logTaskEventWithPageAds(String task, String page, String step, boolean success, String extraJson) {
        logTaskEventWithPage(task, page, step, success, extraJson);
    }

    /**
     * 归因信息设为公共事件属性，之后的每个事件都携带
     */
    public void updateTrackerNetwork(String network, String campaign, String adgroup, String creative) {
        JSONObject properties = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null argument leaves that
            // tracker field out instead of sending null.
            properties.put(TRACKER_NETWORK, network);
            properties.put(TRACKER_CAMPAIGN, campaign);
            properties.put(TRACKER_ADGROUP, adgroup);
            properties.put(TRACKER_CREATIVE, creative);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As super properties these fields travel with every later event; AdjustTest finds
        // tracker_network and tracker_creative on an event logged after attribution.
        Analytics.instance().setThinkingDataUserSuperProperty(properties);
    }
}
