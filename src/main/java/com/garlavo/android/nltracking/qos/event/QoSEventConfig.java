package com.garlavo.android.nltracking.qos.event;

import android.content.Context;

import com.garlavo.android.nltracking.qos.core.QoSUtil;

/**
 * The QoS event configuration.
 */
public class QoSEventConfig {

    public final String siteID;

    public final String appType;

    public final String productID;

    public final String eventServerUrl;

    public final long eventUpdateInterval;

    public final boolean eventEnabled;

    /**
     * Instantiates a new QoS event configuration.
     *
     * @param builder
     *            the Builder object
     */
    private QoSEventConfig(Builder builder) {
        this.siteID = builder.siteID;
        this.appType = builder.appType;
        this.productID = builder.productID;
        this.eventServerUrl = builder.eventServerUrl;
        this.eventUpdateInterval = builder.eventUpdateInterval;
        // build() rejects intervals outside 1..60000, so here this copies the builder's flag; the
        // check only guards the constructor against a non-positive interval.
        this.eventEnabled = builder.eventEnabled && builder.eventUpdateInterval > 0;
    }

    /**
     * The Builder for the QoS event configuration.
     */
    public final static class Builder {

        private String siteID;

        private String appType;

        private String productID;

        private String eventServerUrl;

        private long eventUpdateInterval;

        private boolean eventEnabled;

        /**
         * Events default to enabled and the app type is derived from the context; the site ID has
         * no default and is never checked, so it may stay null.
         */
        public Builder(Context context) {
            eventEnabled = true;
            appType = QoSUtil.getAppType(context);
        }

        /**
         * Copies an existing config so a changed one can be derived from it; a null config throws.
         */
        public Builder(QoSEventConfig configuration) {
            siteID = configuration.siteID;
            appType = configuration.appType;
            productID = configuration.productID;
            eventServerUrl = configuration.eventServerUrl;
            eventUpdateInterval = configuration.eventUpdateInterval;
            eventEnabled = configuration.eventEnabled;
        }

        /**
         * Sets custom app type.
         *
         * @param appType
         *            The app type.
         * @return The Builder object
         */
        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        /**
         * Enables or disables qos-event.
         *
         * @param enable
         *            The value of isEnable.
         * @return The Builder object
         */
        public Builder setEventEnabled(boolean enable) {
            eventEnabled = enable;
            return this;
        }

        /**
         * Sets custom api endpoint for qos-event.
         *
         * @param url
         *            The qos event endpoint.
         * @return The Builder object
         */
        public Builder setEventServerUrl(String url) {
            eventServerUrl = url;
            return this;
        }

        /**
         * Sets custom site ID for qos-event.
         *
         * @param siteID
         *            The qos siteID.
         * @return The Builder object
         */
        public Builder setSiteID(String siteID) {
            this.siteID = siteID;
            return this;
        }

        /**
         * Sets custom sending interval for qos-event.
         *
         * @param updateInterval
         *            The sending interval.
         * @return The Builder object
         */
        public Builder setEventUpdateInterval(long updateInterval) {
            this.eventUpdateInterval = updateInterval;
            return this;
        }

        /**
         * Sets custom product ID for qos-event.
         *
         * @param productID
         *            The qos product id.
         * @return The Builder object
         */
        public Builder setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        /**
         * Builds the QoS event configuration.
         *
         * @return The QoS event configuration object
         */
        public QoSEventConfig build() {

            // Checks run in this order, so only the first missing value is reported.
            if (eventServerUrl == null) {
                throw new NullPointerException("qos eventServer url can not be null.");
            }

            if (productID == null) {
                throw new NullPointerException("qos product id can not be null.");
            }

            // Inclusive range: 1 and 60000 pass, while 0, negatives and 60001 throw.
            if (eventUpdateInterval <= 0 || eventUpdateInterval > 60000) {
                throw new IllegalArgumentException("qos event interval is in millseconds.[1 - 60000]s");
            }

            return new QoSEventConfig(this);
        }
    }
}
