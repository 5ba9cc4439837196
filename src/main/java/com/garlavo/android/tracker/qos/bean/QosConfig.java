/*
 * Holds the immutable settings that all QoS trackers share, built through a nested Builder. The
 * Builder that takes a Context fills in device, client and app identity from QoSUtil and sets
 * defaults. Its setters add the server, app type, product, site and interval values. build()
 * checks the required fields, and then the private constructor copies everything and computes the
 * enabled flag. The Builder that takes a QosConfig copies an existing config so it can be changed
 * and built again.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.lang.ref.WeakReference;

/**
 * qos config to init the qos parameters
 */
public class QosConfig {
    public final String os;
    public final String deviceType;
    public final String clientID;
    public final String appVersion;
    public final boolean enabled;
    public final boolean debug;
    public final String serverUrl;
    public final String appType;
    /**
     * Milliseconds as a decimal string; build() requires it to parse to a value from 1000 to
     * 60000000.
     */
    public final String updateInterval;
    public final String convention;
    public final String formatEncode;
    public final String productID;
    public final String siteID;
    /**
     * Holds the application context weakly, so the config does not keep it alive; readers must
     * handle get() returning null.
     */
    public final WeakReference<Context> appContextReference;

    @Deprecated
    public final String bufferLength;
    public final boolean trackingFirstStop;

    private QosConfig(Builder builder) {
        os = builder.os;
        deviceType = builder.deviceType;
        clientID = builder.clientID;
        appVersion = builder.appVersion;
        convention = builder.convention;
        bufferLength = builder.bufferLength;
        serverUrl = builder.serverUrl;

        siteID = builder.siteID;
        appType = builder.appType;
        productID = builder.productID;

        updateInterval = builder.updateInterval;
        formatEncode = builder.formatEncode;
        debug = builder.debug;
        appContextReference = builder.appContextReference;
        trackingFirstStop = builder.trackFirstStop;

        // Derived rather than copied, but build() already rejects a null URL and intervals below
        // 1000, so for configs made through build() this equals the builder's enabled flag.
        enabled = builder.enabled
                && serverUrl != null
                && Integer.valueOf(updateInterval) > 0;
    }

    public static final class Builder {
        private boolean enabled;

        private boolean debug;
        private boolean trackFirstStop;

        private final String os;
        private final String deviceType;
        private final String clientID;
        private final String appVersion;
        private final String convention;
        private final String formatEncode;
        private final WeakReference<Context> appContextReference;

        private String bufferLength;
        private String siteID;
        private String serverUrl;
        private String appType;
        private String productID;
        private String updateInterval;

        public Builder(Context context) {
            if (context == null)
                throw new NullPointerException("context can not be null!");

            // Keeping the application context rather than the passed one keeps a short-lived
            // context, such as an Activity, out of the config.
            Context appContext = context.getApplicationContext();

            // Defaults: tracking enabled, first stop tracked, protocol convention "0.8.5" and
            // UTF-8 form encoding.
            this.enabled = true;

            this.trackFirstStop = true;

            this.convention = "0.8.5";
            this.formatEncode = "utf-8";
            this.os = QoSUtil.getOsVersion();
            this.deviceType = QoSUtil.getDeviceType();

            // The client ID is the MAC address when QoSUtil returns one, and otherwise the device
            // ID.
            String mac = QoSUtil.getMac(appContext);
            if (mac != null)
                this.clientID = mac;
            else
                this.clientID = QoSUtil.getDeviceId(appContext);

            this.appVersion = QoSUtil.getAppVersionName(appContext);

            this.appContextReference = new WeakReference<Context>(appContext);
        }

        public Builder(QosConfig configuration) {
            this.os = configuration.os;
            this.deviceType = configuration.deviceType;
            this.clientID = configuration.clientID;
            this.appVersion = configuration.appVersion;
            this.convention = configuration.convention;
            this.bufferLength = configuration.bufferLength;
            this.serverUrl = configuration.serverUrl;

            this.siteID = configuration.siteID;
            this.appType = configuration.appType;
            this.productID = configuration.productID;

            this.updateInterval = configuration.updateInterval;
            this.formatEncode = configuration.formatEncode;
            // Copies the stored enabled value, so a rebuilt config keeps it unless setEnabled is
            // called.
            this.enabled = configuration.enabled;
            this.debug = configuration.debug;
            this.trackFirstStop = configuration.trackingFirstStop;

            this.appContextReference = configuration.appContextReference;
        }

        public Builder setAppType(String val) {
            appType = val;
            return this;
        }

        public Builder setBufferLength(String val) {
            bufferLength = val;
            return this;
        }

        public Builder setDebug(boolean val) {
            debug = val;
            return this;
        }

        public Builder setEnabled(boolean val) {
            enabled = val;
            return this;
        }

        public Builder setProductID(String val) {
            productID = val;
            return this;
        }

        public Builder setServerUrl(String val) {
            serverUrl = val;
            return this;
        }

        public Builder setSiteID(String val) {
            siteID = val;
            return this;
        }

        public Builder setUpdateInterval(String val) {
            updateInterval = val;
            return this;
        }

        public Builder setTrackFirstStopEvent(boolean trackFirstStop) {
            this.trackFirstStop = trackFirstStop;
            return this;
        }

        public QosConfig build() {
            // The required fields are checked in order, and the first missing one throws
            // NullPointerException; siteID and bufferLength may stay null.
            if (serverUrl == null)
                throw new NullPointerException("qos server url can not be null.");

            if (appType == null)
                throw new NullPointerException("qos app type can not be null.");

            if (productID == null)
                throw new NullPointerException("qos product id can not be null.");

            if (updateInterval == null)
                throw new NullPointerException("qos interval can not be null.");
            else {
                // Integer.valueOf throws NumberFormatException for a non-numeric interval; "500"
                // fails the range check with IllegalArgumentException, while "5000" passes.
                int interval = Integer.valueOf(updateInterval);
                if (interval < 1000 || interval > 60000000) {
                    throw new IllegalArgumentException("qos interval is in millseconds.[1 - 60000]s");
                }
            }

            return new QosConfig(this);
        }
    }

}
