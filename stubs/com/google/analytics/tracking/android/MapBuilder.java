// Stand-in for Google Analytics v3 (not available here): builds a hit's fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects hit fields under &-prefixed keys, skipping null values; build returns a copy.
 */
public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
                .put("&ev", value != null ? value.toString() : null);
    }

    private MapBuilder put(String key, String value) {
        if (value != null) mMap.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
