/*
 * Turns app-level EventParam and PageParam objects into GoogleAnalyticsTracker calls, passing
 * session start and end straight through. A page creation first clears the previous screen name
 * and then sends the new page view. Events and pages are logged locally as well.
 */
package com.garlavo.android.cntv.tracker;

import android.content.Context;

import com.garlavo.android.cntv.tracker.params.EventParam;
import com.garlavo.android.cntv.tracker.params.PageParam;
import com.garlavo.common.application.Log;

public class HisensePageTracker {
    static final String TAG = "GA";

    private Context mContext;

    public HisensePageTracker(Context context) {
        mContext = context;
    }

    /**
     * Uses the context passed in, not the one stored at construction.
     */
    public void trackStart(Context context) {
        GoogleAnalyticsTracker.trackSesionStart(context);
    }

    public void trackend(Context context) {
        GoogleAnalyticsTracker.trackSesionEnd(context);
    }

    /**
     * param must be an EventParam, or the cast throws. The category fills the GAEventParams
     * videoType slot and the int value widens to long. The local log line is written even when GA
     * drops the event.
     */
    public void trackEvent(final IAnalyticsParam param) {
        EventParam p = (EventParam) param;
        final String category = p.getCategory();
        final String action = p.getAction();
        final String label = p.getLabel();
        final int value = p.getValue();

        final GoogleAnalyticsTracker.GAEventParams params = new GoogleAnalyticsTracker.GAEventParams(category, action, label, value);
        GoogleAnalyticsTracker.trackEvent(mContext, params);
        Log.d(TAG, "Event:" + category + "/" + action + "/" + label);
    }

    /**
     * param must be a PageParam. Closing first clears the old "&cd" before the new page view sets
     * it again.
     */
    public void trackPageCreated(final IAnalyticsParam param) {
        final PageParam p = (PageParam) param;
        final GoogleAnalyticsTracker.GooglePageTrackParam tp = new GoogleAnalyticsTracker.GooglePageTrackParam(p.getPageName());
        GoogleAnalyticsTracker.trackPageClosed(mContext);
        GoogleAnalyticsTracker.trackPageViewed(mContext, tp);
        Log.d(TAG, "Page:" + p.getPageName());
    }

    public interface IAnalyticsParam {

    }
}
