// Stand-in for Google Analytics v3 (not available here): takes fields and hits; nothing is sent.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
    public void set(String key, String value) {
    }

    public void send(Map<String, String> hit) {
    }
}
