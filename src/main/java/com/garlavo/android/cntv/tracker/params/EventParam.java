/*
 * Carries the three strings of one analytics event for the page tracker; all are fixed at
 * construction and may be null.
 */
package com.garlavo.android.cntv.tracker.params;

import com.garlavo.android.cntv.tracker.HisensePageTracker;

/**
 * An analytics event: category, action and label, with the value 0.
 */
public class EventParam implements HisensePageTracker.IAnalyticsParam {

    private final String mCategory, mAction, mLabel;

    public EventParam(String category, String action, String label) {
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getAction() {
        return mAction;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Fixed at 0 for every event, since the constructor takes no value.
     */
    public int getValue() {
        return 0;
    }
}
