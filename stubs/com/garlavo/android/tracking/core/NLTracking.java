// Stand-in for the maker's tracking SDK (an analytics service): takes page, event and media tracking calls.
package com.garlavo.android.tracking.core;

import android.util.Log;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaRequest;

public class NLTracking {
    private static final NLTracking INSTANCE = new NLTracking();
    private static final String MEDIA_PARAMS_KEY = NLTrackingBasicParams.class.getName();

    private final MediaAnalytics mMediaAnalytics = new MediaAnalytics.MergedMediaAnalytics();

    private NLTracking() {
    }

    public static NLTracking getInstance() {
        return INSTANCE;
    }

    /** Nothing is sent anywhere; the call is logged. */
    public void track(NLTrackingBasicParams params) {
        if (params != null) Log.v("NLTracking", params.toString());
    }

    /** Attaches the media's tracking params (may be null) to the request. */
    public void initMediaRequest(MediaRequest request, NLTrackingBasicParams mediaParams) {
        if (request != null && mediaParams != null) request.putParam(MEDIA_PARAMS_KEY, mediaParams);
    }

    /** Has no trackers of its own, so it tracks no media. */
    public MediaAnalytics getMediaAnalytics() {
        return mMediaAnalytics;
    }
}
