/*
 * Groups the extra, broadcast-action and argument keys by feature as enums implementing ExtraKey.
 * Code turns a constant into its string with Extras.key, as CalendarActivity does for the schedule
 * broadcast action and its date payload.
 */
package com.garlavo.android.cntv;

import com.garlavo.common.application.extra.ExtraKey;

/**
 * Extra key list
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class K {

    // ACTION_SCHEDULE_CALENDAR is the action CalendarActivity broadcasts each time a date is
    // chosen.
    public enum BROADCAST implements ExtraKey {
        ACTION_SCORE_CHANGED, ACTION_ACCOUNT_STATE_CHANGED, ACTION_SCHEDULE_CALENDAR
    }

    public enum EXTRA implements ExtraKey{
        ID, DETAIL_OBJECT, PAGE,DEEP_LINK_OBJ
    }

    public enum SCHEDULES implements ExtraKey {
        DATE_STRING, EXTRA_INTENT_DATA, DATE_REFRESH
    }

    public enum DETAILS implements ExtraKey {
        DETAILS, FROMDEEPLINK, GAMEID, CHANNELID
    }

    public enum SCHEDULE implements ExtraKey {
        DAY, POSITION
    }

    public enum SINGLE_FRAGMENT implements ExtraKey {
        PAGE, ARGUMENTS
    }

    public enum ALERT implements ExtraKey {
        CHANNEL, START_TIME, ALERT_MESSAGE, NOTIFICATION
    }

    public enum APPWIDGET implements ExtraKey {
        ID, NAME, TYPE, FROM_APPWIDGET
    }

    public enum PLAYER implements ExtraKey {
        USER_SELECTED_PROVIDER
    }

    public enum USER_GUIDE implements ExtraKey {
        LAUNCH_GUIDE
    }
}
