/*
 * Lazily creates and hands out one FeedUrlGenerator and one DayConversion, wiring that same
 * DayConversion into the generator when the generator is first created, so both share one day
 * conversion.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

public class TVLiveObjectFactory {

    private static FeedUrlGenerator feedUrlGenerator;
    private static DayConversion mDayConversion;

    public static FeedUrlGenerator getFeedUrlGenerator() {
        if (feedUrlGenerator == null) {
            feedUrlGenerator = new FeedUrlGenerator();
            feedUrlGenerator.setDayConversion(getDayConversion());
        }
        return feedUrlGenerator;
    }

    public static DayConversion getDayConversion() {
        if (mDayConversion == null) {
            mDayConversion = new DayConversion();
        }
        return mDayConversion;
    }

}
