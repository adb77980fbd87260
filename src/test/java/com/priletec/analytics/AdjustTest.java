/*
 * Drives Analytics' Adjust integration and checks what the Adjust log tag and the ThinkingData
 * records show: events held before start, attribution reaching user properties and super
 * properties, storage of the network and ad ids, and forwarding of activity sessions.
 * Adjust.handClick and handGoogleAdId set what the next attribution or ad-id query returns. idle
 * runs the main-looper work that attribution posts, so assertions made before and after it show
 * what happens at start and what waits for attribution.
 */
package com.priletec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class AdjustTest extends AnalyticsTestBase {

    /**
     * Takes the properties of the newest user_set record; it throws if none was logged.
     */
    private JSONObject lastUserSet() throws Exception {
        List<JSONObject> set = records("user_set");
        return set.get(set.size() - 1).getJSONObject("properties");
    }

    @Test
    public void simpleStartTakesTheAttributionAndHeldEventsGoOutOnce() throws Exception {
        startThinkingData();
        analytics.logAdjustEvent("held");
        // Sets the attribution the next start reports, in order network, campaign, adgroup and
        // creative, which the later tracker_network and tracker_creative assertions read.
        Adjust.handClick("facebook", "spring", "group", "ad");
        // An empty default tracker leaves the source unset until attribution arrives, unlike
        // defaultTrackerSetsTheSourceAtOnce.
        analytics.initAdjust(app, "token", "");
        // One second lets the posted attribution run; only then is held released, which is why
        // held comes before later in the log.
        idle(1);
        analytics.logAdjustEvent("later");
        analytics.logThinkingDataEvent("after", (JSONObject) null);

        // held appears exactly once and before later: held events are flushed on attribution and
        // never resent.
        assertEquals(List.of("event token=held revenue=null currency=null", "event token=later revenue=null currency=null"),
                adjust("event "));
        assertEquals("facebook", analytics.getAdjustNetwork());
        assertEquals("facebook", lastUserSet().getString(Analytics.USER_SOURCE));
        assertEquals("spring", lastUserSet().getString(Analytics.USER_CAMPAIGN));
        // USER_ONCE_SOURCE goes through user_setOnce, so it keeps the first attribution's network.
        assertEquals("facebook", records("user_setOnce").get(0).getJSONObject("properties").getString(Analytics.USER_ONCE_SOURCE));
        // after is logged once attribution has run, so it carries the tracker fields as super
        // properties without passing them itself.
        JSONObject carried = event("after").getJSONObject("properties");
        assertEquals("facebook", carried.getString("tracker_network"));
        assertEquals("ad", carried.getString("tracker_creative"));
    }

    @Test
    public void defaultTrackerSetsTheSourceAtOnce() throws Exception {
        startThinkingData();
        // A non-empty default tracker becomes the source at once, with no idle, and no campaign is
        // known yet.
        analytics.initAdjust(app, "token", "tracker1");
        assertEquals("tracker1", lastUserSet().getString(Analytics.USER_SOURCE));
        assertFalse(lastUserSet().has(Analytics.USER_CAMPAIGN));
        assertEquals(1, records("user_setOnce").size());
        // With this start the event goes straight to Adjust, so exactly one event is logged
        // without idling.
        analytics.logAdjustEvent("now");
        assertEquals(1, adjust("event ").size());
        // The first Adjust line records the start config: sandbox environment, no app secret, no
        // start delay and verbose logging.
        assertEquals("start app_token=token environment=sandbox default_tracker=tracker1 app_secret=false"
                + " delay_start=0.0 log_level=VERBOSE", logs("Adjust").get(0));
    }

    @Test
    public void startWithAppSecretReportsInitAndStoresOaid() throws Exception {
        startThinkingData();
        analytics.logAdjustEvent("held");
        // This nine-argument start also tracks INIT_ADJUST, and INIT_AF_RESULT with adid, network
        // and duration once attribution arrives.
        analytics.initAdjust(app, "token", 1, 2, 3, 4, 5, true, null);
        // Six seconds of looper time lets both the OAID answer and the attribution run before
        // anything is asserted.
        idle(6);
        assertNotNull(event("INIT_ADJUST"));
        assertFalse(AnalyticsPrefers.getUserOAID(app).isEmpty());
        // With no click handed in, attribution is Organic, and the first user_set carries it as
        // attribution_id.
        assertEquals("Organic", records("user_set").get(0).getJSONObject("properties").getString("attribution_id"));
        JSONObject result = event("INIT_AF_RESULT").getJSONObject("properties");
        assertEquals(Adjust.getAdid(), result.getString("adid"));
        assertEquals("Organic", result.getString("network"));
        assertNotNull(result.get("duration"));
        // held is sent once, when attribution arrives.
        assertEquals(1, adjust("event ").size());
        assertEquals("Organic", analytics.getAdjustNetWorkName());
    }

    @Test
    public void chinaStartReleasesHeldEventsOnAttribution() throws Exception {
        startThinkingData();
        analytics.logAdjustEvent("held");
        // Revenue events are not held: paid shows in the Adjust log before attribution, while held
        // waits for it.
        analytics.logAdjustRevenueEvent("paid", 1.5, "CNY");
        AdjustAttribution[] answered = new AdjustAttribution[1];
        AdjustConfig config = new AdjustConfig(app, "token", AdjustConfig.ENVIRONMENT_PRODUCTION);
        // The China start takes the caller's config and a listener; adjuststart is tracked at once
        // and adjustresult only after attribution.
        analytics.initAdjustInChina(app, config, attribution -> answered[0] = attribution);
        assertNotNull(event("adjuststart"));
        assertNull(event("adjustresult"));
        assertEquals(List.of("event token=paid revenue=1.5 currency=CNY"), adjust("event "));
        // After one second the Organic attribution reaches the listener, adjustresult is tracked,
        // and held follows paid in the log.
        idle(1);
        assertEquals("Organic", answered[0].network);
        assertNotNull(event("adjustresult"));
        assertEquals(List.of("event token=paid revenue=1.5 currency=CNY", "event token=held revenue=null currency=null"),
                adjust("event "));
        assertEquals("Organic", analytics.getAdjustNetwork());
    }

    @Test
    public void networkNameIsStoredAndReadBack() {
        analytics.initAdjust(app, "token", "");
        // Before attribution the network name is empty; one second later it reads Organic.
        assertEquals("", analytics.getAdjustNetWorkName());
        idle(1);
        assertEquals("Organic", analytics.getAdjustNetWorkName());
        // setAdjustNetwork stores a value that getAdjustNetwork reads back unchanged.
        analytics.setAdjustNetwork("google");
        assertEquals("google", analytics.getAdjustNetwork());
    }

    @Test
    public void emptyTokensOnlyLogAndAdRevenueGoesAsMopub() throws Exception {
        // Empty and null tokens are refused with an error under the Analytics tag, and nothing
        // reaches Adjust.
        analytics.logAdjustEvent("");
        analytics.logAdjustRevenueEvent(null, 1, "USD");
        // Ad revenue goes out with source mopub and the JSON exactly as given, even though Adjust
        // was never started here.
        analytics.logAdjustAdsRevenue(new JSONObject("{\"revenue\":0.5}"));
        assertEquals(List.of("logAdjustEvent: token不能为空", "logAdjustRevenueEvent: token不能为空"), logs("Analytics"));
        assertEquals(List.of("ad revenue source=mopub payload={\"revenue\":0.5}"), logs("Adjust"));
    }

    @Test
    public void googleAdIdOrElseAdjustAdidReachesTheCallbackAndIsStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String[] answered = new String[1];
        // First case: a Google ad id is available, so it reaches the callback and is stored as
        // GPS_ADID.
        Adjust.handGoogleAdId("gaid-1");
        analytics.getGAID(activity, gaid -> answered[0] = gaid);
        idle(0);
        assertEquals("gaid-1", answered[0]);
        assertEquals("gaid-1", AnalyticsPrefers.getUserGAID(app));

        // Second case: with no Google ad id, the callback gets Adjust's adid instead and the
        // stored GAID reads as empty.
        Adjust.handGoogleAdId(null);
        analytics.initAdjust(app, "token", "");
        idle(1);
        analytics.getGAID(activity, gaid -> answered[0] = gaid);
        idle(0);
        assertEquals(Adjust.getAdid(), answered[0]);
        assertEquals("", AnalyticsPrefers.getUserGAID(app));
    }

    @Test
    public void activityResumeAndPauseReachAdjust() {
        analytics.initAdjust(app, "token", "tracker1");
        // setup takes the activity to resumed before pause, so Adjust sees one resume then one
        // pause after initAdjust.
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals(List.of("session resume", "session pause"), adjust("session "));
    }
}
