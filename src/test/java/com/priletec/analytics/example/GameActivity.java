/*
 * Calls the whole Analytics surface in the order a game would. onCreate starts ThinkingData and
 * sets user data, starts Reyun and logs its events, then logs one Adjust event before starting
 * Adjust in the chosen mode, and finally schedules play six seconds later on the main looper. play
 * closes the timed level event, reads the ids and network, sends Adjust and ad revenue, uploads
 * user data for Unity, and then logs out and deletes the user. ThinkingData is started first
 * because its calls only log before that.
 */
package com.priletec.analytics.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.AdjustConfig;
import com.priletec.analytics.Analytics;

/**
 * The game's part: the calls its Unity scripts make, at start and a few seconds into play.
 * The intent extra "adjust_start" picks the Adjust start: simple (default), secret or china.
 */
public class GameActivity extends Activity {
    private static final String TAG = "Game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics analytics = Analytics.instance();
        analytics.initThinkingData(this, "example-thinking-app");
        analytics.setThinkingDataDebugLog();
        analytics.setThinkingDataUserID("player-42");
        analytics.setThinkingDataUserSuperProperty("{\"server\":\"s1\"}");
        // Starts the timer that the level_play event in play closes about six seconds later.
        analytics.logThinkingDataTimeEvent("level_play");
        analytics.setThinkingDataUserProperty("{\"name\":\"Ann\"}");
        analytics.setThinkingDataUserOnce("{\"first_level\":1}");
        analytics.setThinkingDataUserAdd(analytics.convertJsonStringToJsonObject("{\"coins\":10}"));

        // Reyun starts after ThinkingData, so its start event and ry_id are recorded.
        analytics.initReyun(this, "example-reyun-key", "example-channel");
        analytics.setTrackingEvent("event_1");
        analytics.logReYunRegister("player-42");
        analytics.logReYunRevenue("player-42", "order-1", "gems", 0.99f);

        // This event is logged before Adjust starts, so it is held until attribution and then
        // sent.
        analytics.logAdjustEvent("tok_before_start");
        // String.valueOf turns a missing extra into "null", which falls through to the simple
        // start.
        String start = String.valueOf(getIntent().getStringExtra("adjust_start"));
        if (start.equals("secret")) {
            analytics.initAdjust(getApplication(), "example-adjust-token", 1, 2, 3, 4, 5, true, "");
        } else if (start.equals("china")) {
            AdjustConfig config = new AdjustConfig(this, "example-adjust-token", AdjustConfig.ENVIRONMENT_SANDBOX);
            analytics.initAdjustInChina(getApplication(), config, attribution -> Log.i(TAG, "Adjust ready: " + attribution.network));
        } else {
            analytics.initAdjust(getApplication(), "example-adjust-token", "");
        }
        // Six seconds matches the time AdjustTest allows the secret start to finish before the
        // network name is read.
        new Handler(Looper.getMainLooper()).postDelayed(this::play, 6000);
    }

    private void play() {
        Analytics analytics = Analytics.instance();
        analytics.logThinkingDataEvent("level_play", analytics.convertJsonStringToJsonObject("{\"level\":1}"));
        // server is unset only after the level event, so level_play still carries it.
        analytics.unSetThinkingDataUserSuperProperty("server");
        Log.i(TAG, "distinct id " + analytics.getThinkingDataDistinctId());
        analytics.getGAID(this, gaid -> Log.i(TAG, "GAID " + gaid));
        Log.i(TAG, "network " + analytics.getAdjustNetWorkName() + ", stored " + analytics.getAdjustNetwork());
        analytics.logAdjustEvent("tok_level_done");
        analytics.logAdjustRevenueEvent("tok_purchase", 0.99, "USD");
        analytics.logAdjustAdsRevenue(analytics.convertJsonStringToJsonObject("{\"revenue\":0.01}"));
        Log.i(TAG, "bundle " + analytics.convertJsonToBundle("{\"a\":1,\"b\":true}")
                + ", DEBUG_MODEL " + analytics.readValueFromManifestForBool(this, "DEBUG_MODEL"));
        analytics.uploadAdjustUserDataToServer("GameManager", "OnStrategy");
        // Logout and delete come last, after every event that should carry the account id.
        analytics.setThinkingDataLogout();
        analytics.deleteThinkingDataUser();
    }
}
