/*
 * Derives display strings from a channel's name and SEO name, and picks the schedule entry that
 * applies at a given time.
 */
package com.garlavo.android.cntv.util;

import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;

import java.util.Locale;

public class ChannelsUtil {

    public static final String CHANNELS_PREIX = "sn now : ";
    private static final String CHANNEL_PREFIX = "SPORTSNET";

    /**
     * Upper-cases the name, removes the prefix and trims, e.g. "Sportsnet One" becomes "SPORTSNET
     * ONE", then " ONE", then "ONE". A null name returns null.
     */
    public static String getChannelAbbr(Channels.Channel mChannels) {
        String channelAbbr = mChannels.getName();
        if (channelAbbr != null) {
            channelAbbr = channelAbbr.toUpperCase(Locale.CHINA).replace(CHANNEL_PREFIX, "").trim();
        }

        return channelAbbr;
    }

    /**
     * A null SEO name returns null; otherwise it is lower-cased behind the prefix, e.g. "ABC"
     * gives "sn now : abc".
     */
    public static String getFormatSeoName(Channels.Channel mChannel) {
        String seoName = mChannel.getSeoName();
        if (seoName != null) {
            seoName = CHANNELS_PREIX + mChannel.getSeoName().toLowerCase(Locale.CHINA);
        }
        return seoName;
    }
    /**
     * With entries in ascending start order this returns the entry covering the time, else the
     * last one that has ended, else the first upcoming one. A null or empty schedule gives null.
     * An entry whose end equals the time counts as ended. Example with [0,10), [10,20) and
     * [30,40): at time 25 the first two have ended and the scan stops at the third, giving
     * [10,20); at time 5 it gives [0,10).
     */
    public static Schedule.EPG getCurrentEpg(Schedule mSchedule, long timeInMillis){
        Schedule.EPG mEpg = null;
        if (mSchedule != null && mSchedule.epgs != null && mSchedule.epgs.length != 0) {
            for (Schedule.EPG epg : mSchedule.epgs) {
                if (epg.startTime > timeInMillis) {
                    if (mEpg == null) {
                        mEpg = epg;
                    }
                    break;
                } else if (epg.endTime <= timeInMillis) {
                    mEpg = epg;
                } else {
                    if (epg.startTime <= timeInMillis && epg.endTime >= timeInMillis) {
                        mEpg = epg;
                    }
                }
            }
        }
        return mEpg;
    }
}
