/*
 * Checks uploadAdjustUserDataToServer end to end. It gathers device and attribution fields, posts
 * them to the local server named in the test manifest, and hands the reply or a fallback to Unity
 * as a message for the given object and method. upload waits for the background request by polling
 * the Unity log tag. Each test sets up the other side: a StrategyServer that echoes what it
 * received, no server at all, or a server that always answers 500.
 */
package com.priletec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import server.StrategyServer;

public class UploadTest extends AnalyticsTestBase {
    // The game manifest's ANALYTICS_SERVER_URL points here.
    private static final int PORT = 38917;

    private String upload() throws Exception {
        analytics.uploadAdjustUserDataToServer("GameManager", "OnStrategy");
        // Polls every 100 ms for about ten seconds at most, since the request runs off the test
        // thread; get(0) throws if nothing arrived.
        for (int i = 0; i < 100 && logs("Unity").isEmpty(); i++) {
            Thread.sleep(100);
        }
        String message = logs("Unity").get(0);
        // Unity messages are logged as object.method followed by the payload, which is returned
        // without that prefix.
        assertTrue(message.startsWith("GameManager.OnStrategy "));
        return message.substring("GameManager.OnStrategy ".length());
    }

    @Test
    public void postsTheDeviceFieldsAndHandsTheReplyToUnity() throws Exception {
        // Known identifiers are put in place so each received field can be traced: the Android ID,
        // IMEIs in slots 0 and 1, and a Google ad id stored through getGAID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei(0, "imei-0");
        shadowOf(telephony).setImei(1, "imei-1");
        Adjust.handGoogleAdId("gaid-1");
        analytics.getGAID(Robolectric.buildActivity(Activity.class).get(), gaid -> { });
        // The upload later sends the OAID this start stores, as the oaId assertion shows.
        analytics.initAdjust(app, "token", 1, 2, 3, 4, 5, false, "tracker1");
        // idle(0) runs the work already posted to the main looper before the upload reads stored
        // values.
        idle(0);

        // The server starts only after the Adjust setup and stops in finally, so the port is free
        // for the other tests.
        StrategyServer server = new StrategyServer(PORT);
        JSONObject reply;
        try {
            reply = new JSONObject(upload());
        } finally {
            server.stop();
        }
        assertEquals(0, reply.getInt("code"));
        JSONObject received = reply.getJSONObject("received");
        assertEquals("com.priletec.analytics.example", received.getString("packageName"));
        assertEquals("android-1", received.getString("androidId"));
        assertEquals(AnalyticsPrefers.getUserOAID(app), received.getString("oaId"));
        assertTrue(received.getString("oaId").length() > 0);
        assertEquals("gaid-1", received.getString("gps_adid"));
        // Slot 1's IMEI arrives as imei and slot 0's as imeis.
        assertEquals("imei-1", received.getString("imei"));
        assertEquals("imei-0", received.getString("imeis"));
        assertEquals("1.0", received.getString("api_version"));
        assertEquals("sdk", received.getString("initiated_by"));
        // Exactly sixteen fields are sent, so adding or dropping a field changes this count.
        assertEquals(16, received.length());
    }

    @Test
    public void serverDownGivesTheFallback() throws Exception {
        // With nothing listening on the port, the reply falls back to records.strategy "-2".
        assertEquals("-2", new JSONObject(upload()).getJSONObject("records").getString("strategy"));
    }

    @Test
    public void errorStatusGivesTheFallback() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // A 500 answer gives a fallback with code 1001, unlike the no-server fallback.
            assertEquals(1001, new JSONObject(upload()).getInt("code"));
        } finally {
            failing.stop(0);
        }
    }
}
