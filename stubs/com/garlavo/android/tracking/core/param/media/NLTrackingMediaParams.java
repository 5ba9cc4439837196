// Stand-in for the maker's tracking SDK: the values of a played media; setters chain in the concrete type.
package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public abstract class NLTrackingMediaParams<T extends NLTrackingMediaParams<T>> extends NLTrackingBasicParams {
    public enum STATUS { UPCOMING, LIVE, DVR, FINAL }

    @SuppressWarnings("unchecked")
    protected T set(String key, String value) {
        put(key, value);
        return (T) this;
    }

    public T setId(String id) {
        return set("id", id);
    }

    public T setName(String name) {
        return set("name", name);
    }
}
