/*
 * Checks Analytics' ThinkingData wrapper: the start runs once with auto tracking, calls made
 * before it only log, and events, timed events, user property operations, super properties and
 * account ids reach the records under the ThinkingData tag. Each test starts ThinkingData with a
 * new random app id from the base class and reads records back by type or by event name.
 */
package com.priletec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ThinkingDataTest extends AnalyticsTestBase {

    @Test
    public void startsOneInstanceWithAutoTrackAndOnlyLogsARepeatOrEmptyId() {
        // Before any start the debug-log call logs nothing under Analytics, and an empty app id is
        // refused with the same message as a repeat start.
        analytics.setThinkingDataDebugLog();
        analytics.initThinkingData(app, "");
        assertEquals("请不要重复初始化数数", logs("Analytics").get(0));
        // The event is dropped with a log; the cast picks the JSONObject overload, since a bare
        // null would match the String one too.
        analytics.logThinkingDataEvent("lost", (JSONObject) null);
        assertEquals("请先初始化数数", logs("Analytics").get(1));

        startThinkingData();
        String distinctId = analytics.getThinkingDataDistinctId();
        // A second start with another id is refused and the distinct id stays the same; the
        // debug-log call made after the start logs track log on.
        analytics.setThinkingDataDebugLog();
        analytics.initThinkingData(app, "another-app");
        assertEquals("请不要重复初始化数数", logs("Analytics").get(2));
        assertEquals(distinctId, analytics.getThinkingDataDistinctId());
        // Only the first successful start turns on auto tracking for install, start, end and
        // crash.
        assertEquals(java.util.List.of("auto track [APP_INSTALL, APP_START, APP_END, APP_CRASH]", "track log on"),
                logs("ThinkingAnalyticsSDK"));
    }

    @Test
    public void tracksEventsWithTheirPropertiesAndBadJsonWithoutAny() throws Exception {
        startThinkingData();
        analytics.logThinkingDataEvent("level_start", "{\"level\":3}");
        // Malformed JSON still tracks the event, with an empty properties object.
        analytics.logThinkingDataEvent("broken", "{level");
        assertEquals(3, event("level_start").getJSONObject("properties").getInt("level"));
        assertEquals(0, event("broken").getJSONObject("properties").length());
    }

    @Test
    public void timedEventCarriesItsDuration() throws Exception {
        startThinkingData();
        analytics.logThinkingDataTimeEvent("level_play");
        // Three seconds of looper time between the timer start and the event with the same name
        // give a duration of 3.0, within 0.01.
        idle(3);
        analytics.logThinkingDataEvent("level_play", (JSONObject) null);
        assertEquals(3.0, event("level_play").getDouble("duration"), 0.01);
    }

    @Test
    public void userPropertiesReachThinkingData() throws Exception {
        startThinkingData();
        // Each setter takes a JSON string or a JSONObject; both setOnce calls produce records,
        // while "not json" gives no user_add record.
        analytics.setThinkingDataUserProperty("{\"name\":\"Ann\"}");
        analytics.setThinkingDataUserOnceProperty(new JSONObject("{\"first\":1}"));
        analytics.setThinkingDataUserOnce("{\"first\":2}");
        analytics.setThinkingDataUserAdd("{\"coins\":5}");
        analytics.setThinkingDataUserAdd("not json");
        // One delete gives exactly one user_del record.
        analytics.deleteThinkingDataUser();
        assertEquals("Ann", records("user_set").get(0).getJSONObject("properties").getString("name"));
        assertEquals(2, records("user_setOnce").size());
        assertEquals(2, records("user_setOnce").get(1).getJSONObject("properties").getInt("first"));
        assertEquals(1, records("user_add").size());
        assertEquals(5, records("user_add").get(0).getJSONObject("properties").getInt("coins"));
        assertEquals(1, records("user_del").size());
    }

    @Test
    public void superPropertiesTravelWithEventsUntilUnset() throws Exception {
        startThinkingData();
        // A super property is copied into every event until it is unset by key.
        analytics.setThinkingDataUserSuperProperty("{\"server\":\"s1\"}");
        analytics.logThinkingDataEvent("first", (JSONObject) null);
        analytics.unSetThinkingDataUserSuperProperty("server");
        analytics.logThinkingDataEvent("second", (JSONObject) null);
        assertEquals("s1", event("first").getJSONObject("properties").getString("server"));
        assertFalse(event("second").getJSONObject("properties").has("server"));
    }

    @Test
    public void loginLogoutAndIdentifyIgnoringEmptyIds() throws Exception {
        startThinkingData();
        analytics.setThinkingDataUserID("player-1");
        // An empty account id is ignored, so player-1 stays logged in for the in event; logout
        // removes account_id from later events.
        analytics.setThinkingDataUserID("");
        analytics.logThinkingDataEvent("in", (JSONObject) null);
        analytics.setThinkingDataLogout();
        analytics.logThinkingDataEvent("out", (JSONObject) null);
        analytics.setThinkingDataVisitorID("visitor-1");
        // An empty visitor id is ignored as well, and none of these calls logs an error under
        // Analytics.
        analytics.setThinkingDataVisitorID("");
        assertEquals("player-1", event("in").getString("account_id"));
        assertFalse(event("out").has("account_id"));
        assertEquals("visitor-1", analytics.getThinkingDataDistinctId());
        assertTrue(logs("Analytics").isEmpty());
    }
}
