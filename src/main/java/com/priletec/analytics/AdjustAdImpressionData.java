/*
 * Queues Adjust event tokens while isInit is false and, when updateAdImpressionData runs, sets
 * isInit and tracks each queued non-revenue entry before emptying the queue. After that,
 * addAdImpressionData drops every call until isInit is set back to false. Both methods lock the
 * class, so an add never interleaves with a flush.
 */
package com.priletec.analytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Adjust events logged before Adjust is ready; updateAdImpressionData sends them once.
 */
public class AdjustAdImpressionData {

    public static boolean isInit = false;

    // type, token, price, currency
    private static final List<String[]> pending = new ArrayList<>();

    public static synchronized void addAdImpressionData(String type, String token, String price, String currency) {
        if (!isInit) {
            pending.add(new String[]{type, token, price, currency});
        }
    }

    public static synchronized void updateAdImpressionData() {
        isInit = true;
        for (String[] data : pending) {
            // Revenue was sent to Adjust when it was logged.
            if (!"revenue".equals(data[0])) {
                Adjust.trackEvent(new AdjustEvent(data[1]));
            }
        }
        // Emptying the queue here keeps a later call from sending the same tokens a second time.
        pending.clear();
    }
}
