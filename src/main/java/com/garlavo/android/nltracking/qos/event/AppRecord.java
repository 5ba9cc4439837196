/*
 * Serializable holder for one event name, a numeric value and a string-to-string category map;
 * each setter ignores null or empty input, so an earlier value stays in place.
 */
package com.garlavo.android.nltracking.qos.event;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppRecord implements Serializable {

    private String eventName;

    private Number value;

    private Map<String, String> category = new HashMap<String, String>();

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            this.eventName = eventName;
        }
    }

    public Number getValue() {
        return value;
    }

    public void setValue(Number value) {
        if (value != null) {
            this.value = value;
        }
    }

    public Map<String, String> getCategory() {
        return category;
    }

    public void setCategory(Map<String, String> category) {
        if (category != null && category.size() > 0) {
            // Entries are merged into the existing map, so repeated calls add keys and overwrite
            // equal keys, and nothing is removed.
            this.category.putAll(category);
        }
    }
}
