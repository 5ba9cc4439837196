/*
 * Fetches the configured feed template once, in the constructor, with the placeholders already
 * filled in as query values. Each call then replaces %DATE% and %CHANNEL% with real values.
 * generateFeedUrlOfToday needs setDayConversion to have been called first, or it throws a
 * NullPointerException. Date formatting uses static scratch storage that every instance shares.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.util.CalendarUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Builds EPG feed urls by filling %DATE% (yyyyMMdd) and %CHANNEL% into the configured format.
 */
public class FeedUrlGenerator {

    private static final boolean USE_MERGED_FEED = false;

    /**
     * Shared scratch for parseDay. It is static, so concurrent calls from any instance would
     * overwrite each other.
     */
    private static final int[] TEMP_DAY = new int[3];

    /**
     * Shared static builder, reset on each generateDate call.
     */
    private static final StringBuilder BUILDER = new StringBuilder();

    private final String mFeedFormat;

    private DayConversion mDayConversion;

    public FeedUrlGenerator() {
        mFeedFormat = generateFeedFormat();
    }

    public void setDayConversion(DayConversion dayConversion) {
        mDayConversion = dayConversion;
    }

    public String generateFeedUrlOfToday(Channels.Channel channel) {
        long currentTime = CalendarUtil.getCurrentTime();
        int today = mDayConversion.convert(currentTime);
        return generateFeedUrl(channel, today);
    }

    /**
     * day uses the yyyyMMdd form produced by DayConversion.
     */
    public String generateFeedUrl(Channels.Channel channel, int day) {
        String url = mFeedFormat;
        url = url.replace("%DATE%", generateDate(day));
        url = url.replace("%CHANNEL%", generateChannel(channel));
        return url;
    }

    private static String generateFeedFormat() {
        // The placeholders are passed as parameter values, so they end up in the template where
        // replace can find them.
        return ConfigManager.getValue("tvLiveEpgFeedUrl", null,
                new String[]{"date", "%DATE%"},
                new String[]{"channelId", "%CHANNEL%"});
    }

    private static String generateDate(int day) {
        // Splits day into year, month and day, then writes year followed by two-digit month and
        // day. Month 3 and day 7 become "0307" after the year.
        parseDay(day, TEMP_DAY);
        BUILDER.setLength(0);
        BUILDER.append(TEMP_DAY[0]);
        appendTwoDigits(TEMP_DAY[1]);
        appendTwoDigits(TEMP_DAY[2]);
        return BUILDER.toString();
    }

    private static String generateChannel(Channels.Channel channel) {
        // The channel's extId is what fills %CHANNEL%.
        return channel.getExtId();
    }

    private static void parseDay(int day, int[] result) {
        // Integer division pulls out the year, the middle two digits are the month, and the last
        // two are the day.
        result[0] = day / 10000;
        result[1] = (day % 10000) / 100;
        result[2] = day % 100;
    }

    private static final void appendTwoDigits(int number) {
        // Pads single digits with a leading zero. Values of 10 or more are appended unchanged.
        if (number < 10) {
            BUILDER.append("0");
        }
        BUILDER.append(number);
    }

}
