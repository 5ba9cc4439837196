/*
 * Provides one shared merged media-analytics object that adds the QoS tracker factory and the
 * Google Analytics media tracker, each unless its config flag disables it. The holder class
 * creates the instance on the first createInstance call, so the flags are read once at that point
 * and later config changes do not affect it.
 */
package com.garlavo.android.cntv.tracker;

import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;

public class TrackMediaManager extends MediaAnalytics.MergedMediaAnalytics {
    private TrackMediaManager() {
        String disQosConf = ConfigManager.getValue("isDisableQosMediaTracker");
        String disGaMediaConf = ConfigManager.getValue("isDisableGoogleMediaTracker");

        boolean disableQosmedia = stringToBool(disQosConf);
        boolean disableGamedia = stringToBool(disGaMediaConf);

        if (!disableQosmedia) {
            add(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        }

        if (!disableGamedia) {
            add(GoogleAnalyticsTracker.GOOGLE_MEDIA_ANALYTICS);
        }

    }

    public static final TrackMediaManager createInstance() {
        return UVMediaAnalyticsHolder.INSTANCE;
    }

    private static class UVMediaAnalyticsHolder {
        private static final TrackMediaManager INSTANCE = new TrackMediaManager();
    }

    /**
     * Returns true only for a non-empty value that Boolean.valueOf reads as true, ignoring case;
     * null, empty or any other text leaves the tracker enabled.
     */
    private static boolean stringToBool( String disableConf ){
        boolean isDisAble = false;
        if(disableConf!=null && disableConf.length()>0){
            try{
                isDisAble = Boolean.valueOf(disableConf);
            }catch (Exception e){
                isDisAble = false;
            }
        }
        return isDisAble;
    }

}
