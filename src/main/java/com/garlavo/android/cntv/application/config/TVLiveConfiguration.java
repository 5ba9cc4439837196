/*
 * Holds the tv live screen's dimension and color values, loaded from resources into one shared
 * instance. createInstance builds both holders, whose constructors fill each public field from the
 * resource of the same name. getInstance returns that instance and throws IllegalStateException if
 * createInstance has not run yet. Calling createInstance again replaces the instance with freshly
 * loaded values.
 */
package com.garlavo.android.cntv.application.config;

import android.content.Context;

/**
 * @description the configurations of tv live.
 */
public class TVLiveConfiguration extends BaseConfiguration {
    private static TVLiveConfiguration sInstance;

    /**
     * Pixel sizes read from the dimen resources that share each field's name.
     */
    public final ScheduleConfiguration_Dimen dimen;

    public final TVLiveConfigurationColor color;

    protected TVLiveConfiguration(final Context context) {
        super(context);
        dimen = new ScheduleConfiguration_Dimen(context);
        color = new TVLiveConfigurationColor(context);
    }

    public static void createInstance(final Context context) {
        sInstance = new TVLiveConfiguration(context);
    }

    public static TVLiveConfiguration getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    public static class ScheduleConfiguration_Dimen extends BaseConfiguration_Dimen {
        /**
         * Each name must equal a dimen resource name exactly; a field with no such resource stays
         * 0.
         */
        public int schedule_header_height;
        public int schedule_row_height;
        public int schedule_channel_logo_margin_x;
        public int schedule_channel_logo_margin_y;
        public int schedule_channel_text_size;

        public int schedule_time_text_size;
        public int schedule_channel_margin_left;
        public int schedule_time_text_margin_left;

        public int schedule_epg_text_size;

        public int schedule_epg_text_gap;

        public int schedule_epg_text_margin_top;

        public int schedule_epg_text_margin_left;
        public int schedule_divider_height;
        public int schedule_divider_width;

        public int schedule_indicator_width;
        public int schedule_time_bar_width;
        public int schedule_epg_alert_height;
        public int schedule_epg_alert_width;
        public int schedule_epg_alert_margin_bottom;
        public int schedule_epg_alert_margin_right;
        public int schedule_channel_lock_height;
        public int schedule_channel_lock_width;
        public int schedule_channel_lock_margin_bottom;
        public int schedule_channel_lock_margin_right;

        protected ScheduleConfiguration_Dimen(final Context context) {
            super(context);
        }

    }

    public static class TVLiveConfigurationColor extends BaseConfigurationColor {

        /**
         * Values are packed ARGB colors from the color resource of the same name; an unmatched
         * name stays 0, which is fully transparent black.
         */
        public int schedule_channel_text;

        public int schedule_time_text;
        public int schedule_epg_text;
        public int tv_live_epg_time_selected_text;

        public int schedule_divider;
        public int schedule_time_divider;
        public int tv_live_epg_selected_background;
        public int schedule_channel_text_disabled;

        public int schedule_epg_text_selected;
        public int schedule_epg_text_disabled;

        public int schedule_epg_background_pressed;

        protected TVLiveConfigurationColor(final Context context) {
            super(context);
        }

    }
}
