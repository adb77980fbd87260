/*
 * Gives every test a newly built Analytics on the Robolectric application, with logs cleared and
 * the Adjust event queue flushed and reopened, so no state carries over between tests. Results are
 * read back from logs: records parses the JSON lines under the ThinkingData tag and filters them
 * by record type, event picks the newest track record with one name, and adjust filters the Adjust
 * tag by prefix. idle advances the main looper's clock so posted work runs.
 */
package com.priletec.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Starts each test from a new Analytics and reads what the stand-ins logged. */
@RunWith(RobolectricTestRunner.class)
public abstract class AnalyticsTestBase {
    protected Application app;
    protected Analytics analytics;

    @Before
    public void newAnalytics() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes instance() build a new object; otherwise an earlier test's
        // start would make initThinkingData log a repeat.
        Analytics.instance = null;
        // Flushes whatever an earlier test left queued, and the next line sets isInit back to
        // false so queuing works again.
        AdjustAdImpressionData.updateAdImpressionData();
        AdjustAdImpressionData.isInit = false;
        // Cleared after the flush, so any Adjust lines the flush wrote are not seen by this test.
        ShadowLog.clear();
        analytics = Analytics.instance();
    }

    protected void startThinkingData() {
        analytics.initThinkingData(app, "app-" + UUID.randomUUID());
    }

    /** Runs what the stand-ins posted to the main thread within the given seconds. */
    protected static void idle(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs tasks due by then; idle(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The records of this type that ThinkingData's stand-in would upload. */
    protected static List<JSONObject> records(String type) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (String message : logs("ThinkingAnalyticsSDK")) {
            // Lines that are not JSON, such as the auto track note, are skipped; each match is
            // parsed again for the result.
            if (message.startsWith("{") && new JSONObject(message).getString("type").equals(type)) {
                records.add(new JSONObject(message));
            }
        }
        return records;
    }

    /** The last tracked event of this name. */
    protected static JSONObject event(String name) throws JSONException {
        JSONObject found = null;
        for (JSONObject record : records("track")) {
            // Later matches overwrite found, so the newest record wins; the result is null when
            // none matches.
            if (record.getString("event").equals(name)) {
                found = record;
            }
        }
        return found;
    }

    /** What Adjust's stand-in logged that starts with this prefix: "event ", "session ". */
    protected static List<String> adjust(String prefix) {
        List<String> messages = new ArrayList<>();
        for (String message : logs("Adjust")) {
            if (message.startsWith(prefix)) {
                messages.add(message);
            }
        }
        return messages;
    }
}
