package com.garlavo.android.cntv;

import com.garlavo.common.application.extra.ExtraKey;

/**
 * Extra key list
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class K {

    // These constants are passed to Extras.key(...) to build intent action and extra names.
    public enum BROADCAST implements ExtraKey {
        ACTION_SCORE_CHANGED, ACTION_ACCOUNT_STATE_CHANGED, ACTION_SCHEDULE_CALENDAR
    }

    public enum EXTRA implements ExtraKey{
        ID, DETAIL_OBJECT, PAGE,DEEP_LINK_OBJ
    }

    public enum SCHEDULES implements ExtraKey {
        DATE_STRING, EXTRA_INTENT_DATA
    }
}
