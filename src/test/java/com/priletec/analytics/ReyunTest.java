/*
 * Checks the Reyun path. initReyun, run after ThinkingData has started, sets the Reyun device id
 * as ry_id and tracks reyunstart. Once the posted attribution result runs, it sets the source and
 * tracks reyunresult with the status and tracker fields. Tracking.handClick sets the attribution
 * the start will see, and lines under the Tracking tag show what reached Reyun.
 */
package com.priletec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ReyunTest extends AnalyticsTestBase {

    private void startReyun() {
        startThinkingData();
        analytics.initReyun(Robolectric.buildActivity(Activity.class).get(), "key", "channel");
    }

    @Test
    public void organicInstallReportsStartIdAndResult() throws Exception {
        startReyun();
        // ry_id is set before any result, so it is the first user_set, and reyunresult still waits
        // for idle.
        assertEquals(Tracking.getDeviceId(), records("user_set").get(0).getJSONObject("properties").getString("ry_id"));
        assertEquals("reyun", event("reyunstart").getJSONObject("properties").getString("task"));
        assertNull(event("reyunresult"));
        // idle(0) runs the already-posted result; user_set then holds ry_id, the source and ry_id
        // again, in that order.
        idle(0);
        List<JSONObject> set = records("user_set");
        assertEquals("organic", set.get(1).getJSONObject("properties").getString(Analytics.USER_SOURCE));
        assertEquals(Tracking.getDeviceId(), set.get(2).getJSONObject("properties").getString("ry_id"));
        JSONObject result = event("reyunresult").getJSONObject("properties");
        assertEquals(200, result.getInt("httpStatus"));
        // An organic install gives status 200, tech "1", tracker_network organic and an empty
        // campaign.
        assertEquals("1", result.getString("tech"));
        assertEquals("organic", result.getString("tracker_network"));
        assertEquals("", result.getString("tracker_campaign"));
    }

    @Test
    public void clickGivesChannelAndCampaign() throws Exception {
        // Handed in before start, so the first attribution carries toutiao, summer, group and
        // video.
        Tracking.handClick("toutiao", "summer", "group", "video");
        startReyun();
        idle(0);
        JSONObject source = records("user_set").get(1).getJSONObject("properties");
        assertEquals("toutiao", source.getString(Analytics.USER_SOURCE));
        assertEquals("summer", source.getString(Analytics.USER_CAMPAIGN));
        JSONObject result = event("reyunresult").getJSONObject("properties");
        assertEquals("group", result.getString("tracker_adgroup"));
        assertEquals("video", result.getString("tracker_creative"));
    }

    @Test
    public void eventsReachReyun() {
        startReyun();
        // Every Tracking line ends with the Reyun device id.
        String device = " device_id=" + Tracking.getDeviceId();
        analytics.setTrackingEvent("event_1");
        analytics.logReYunRegister("player-1");
        analytics.logReYunRevenue("player-1", "order-1", "gems", 0.99f);
        // subList(1, 4) skips the line logged during startReyun and takes the three calls in
        // order; the amount prints as 0.99.
        assertEquals(List.of("event event_1" + device, "register account=player-1" + device,
                "payment account=player-1 transaction=order-1 product=gems amount=0.99" + device), logs("Tracking").subList(1, 4));
    }
}
