/*
 * Runs GameActivity under Robolectric three times in one JVM, once for each value of the
 * "adjust_start" intent extra, with a StrategyServer listening on loopback and the Android log
 * streamed to standard output. Each launch is set up, its main looper is advanced ten seconds of
 * virtual time, and then the test waits in real time for a new "Unity" log line before the next
 * launch begins. The server is stopped after the last launch.
 */
package com.priletec.analytics.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import server.StrategyServer;

/**
 * Runs the game (GameActivity) under Robolectric once for each Adjust start, against the
 * stand-ins in stubs/, and prints the Android log: what each stand-in received and what came
 * back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        StrategyServer server = new StrategyServer(38917);
        for (String start : new String[]{"simple", "secret", "china"}) {
            System.out.println("==== game launched, Adjust start: " + start);
            // The count is taken before launching, so the wait below ends only when this launch
            // adds at least one new Unity line.
            int replies = ShadowLog.getLogsForTag("Unity").size();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("adjust_start", start);
            Robolectric.buildActivity(GameActivity.class, intent).setup();
            // Runs the main-looper tasks due within ten virtual seconds, including delayed posts
            // such as the Adjust attribution answer, which a plain idle would leave pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Waits at most 100 × 100 ms, that is ten real seconds, and stops as soon as a new
            // Unity line appears; if none appears, the next launch simply starts.
            for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").size() == replies; i++) {
                Thread.sleep(100);
            }
        }
        server.stop();
    }
}
