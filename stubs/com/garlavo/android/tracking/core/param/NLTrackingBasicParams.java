// Stand-in for the maker's tracking SDK: a bag of tracking values.
package com.garlavo.android.tracking.core.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class NLTrackingBasicParams {
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    public NLTrackingBasicParams put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mValues;
    }
}
