/*
 * Checks Analytics' JSON helpers and manifest readers on empty, malformed and missing inputs.
 */
package com.priletec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

public class HelpersTest extends AnalyticsTestBase {

    @Test
    public void jsonHelpers() throws Exception {
        // Empty text and a JSON array both give null, so callers must handle null rather than
        // expect an empty object.
        assertNull(analytics.convertJsonStringToJsonObject(""));
        assertNull(analytics.convertJsonStringToJsonObject("[1]"));
        assertEquals(2, analytics.convertJsonStringToJsonObject("{\"a\":{\"b\":2}}").getJSONObject("a").getInt("b"));

        // Null input gives null but malformed text gives an empty Bundle; every value, nested
        // objects included, is stored as its string form, so true becomes "true".
        assertNull(analytics.convertJsonToBundle(null));
        assertTrue(analytics.convertJsonToBundle("{oops").isEmpty());
        Bundle bundle = analytics.convertJsonToBundle("{\"a\":1,\"b\":true,\"c\":{\"d\":2}}");
        assertEquals("1", bundle.getString("a"));
        assertEquals("true", bundle.getString("b"));
        assertEquals("{\"d\":2}", bundle.getString("c"));
    }

    @Test
    public void manifestValues() {
        // The test manifest points ANALYTICS_SERVER_URL at UploadTest's local port; a missing key
        // reads as null for strings and false for booleans.
        assertEquals("http://127.0.0.1:38917", analytics.readValueFromManifestToString(app, HttpManager.SERVER_URL));
        assertNull(analytics.readValueFromManifestToString(app, "MISSING"));
        assertTrue(analytics.readValueFromManifestForBool(app, "DEBUG_MODEL"));
        assertFalse(analytics.readValueFromManifestForBool(app, "MISSING"));
    }
}
