/*
 * Carries one page name for the tracker, fixed at construction; a null name is kept as given.
 */
package com.garlavo.android.cntv.tracker.params;

import com.garlavo.android.cntv.tracker.HisensePageTracker;

/**
 * An analytics page view.
 */
public class PageParam implements HisensePageTracker.IAnalyticsParam {

    private final String mPageName;

    public PageParam(String pageName) {
        mPageName = pageName;
    }

    public String getPageName() {
        return mPageName;
    }
}
