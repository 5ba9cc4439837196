/*
 * Holds the fixed QoS tracking settings, which are put together by the nested Builder. The Context
 * constructor fills in device, app and session details from QoSUtil and SessionManager and sets
 * the defaults: tracking and events on, strict mode off, first stop tracked, convention 1.0 and
 * utf-8. Callers then set the server URL, product id and interval before build(), which checks
 * them. The copy constructor lets a caller start from an existing config and change a few values.
 * Only a weak reference to the application context is kept.
 */
package com.garlavo.android.nltracking.qos.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.nltracking.qos.core.QoSUtil;
import com.garlavo.android.nltracking.qos.paramscomp.SessionManager;

import java.lang.ref.WeakReference;

/**
 * 此类用于记录MediaTracker配置的信息
 */
public class QoSConfig {

    public final String carrierName;
    /**
     * Holds the Wi-Fi MAC address when one can be read, and otherwise the value from
     * QoSUtil.getDeviceId, which may be null.
     */
    public final String clientID;
    public final String os;
    public final String deviceType;
    public final String appVersion;
    public final String convention;
    @Deprecated
    public final String bufferLength;
    public final String serverUrl;
    public final String siteID;
    public final String sessionID;
    public final String appType;
    public final String productID;
    /**
     * The interval is in milliseconds, and build() accepts only values from 1 to 60000.
     */
    public final long updateInterval;
    public final String formatEncode;
    public final boolean enabled;
    public final boolean eventEnabled;
    public final boolean strictMode;
    public final boolean trackingFirstStop;
    public final String userAgent;
    /**
     * The reference is weak, so the config does not by itself keep the application context from
     * being collected. Readers must handle get() returning null.
     */
    public final WeakReference<Context> appContextReference;

    private QoSConfig(Builder builder) {
        os = builder.os;
        deviceType = builder.deviceType;
        clientID = builder.clientID;
        carrierName = builder.carrierName;
        appVersion = builder.appVersion;
        convention = builder.convention;
        bufferLength = builder.bufferLength;
        serverUrl = builder.serverUrl;
        siteID = builder.siteID;
        sessionID = builder.sessionID;
        appType = builder.appType;
        productID = builder.productID;
        updateInterval = builder.updateInterval;
        formatEncode = builder.formatEncode;
        strictMode = builder.strictMode;
        appContextReference = builder.appContextReference;
        trackingFirstStop = builder.trackFirstStop;

        // These flags are worked out here rather than copied. A flag set true in the builder still
        // ends up false when serverUrl is null or updateInterval is not positive. Since build()
        // already rejects those cases, a config made through build() has the same flags as the
        // builder.
        enabled = builder.enabled && serverUrl != null && updateInterval > 0;
        eventEnabled = builder.eventEnable && serverUrl != null && updateInterval > 0;
        userAgent = builder.userAgent;
    }

    /**
     * Fields fixed by the Context constructor are final, and the rest have setters. serverUrl,
     * appType, productID and updateInterval must all be valid by the time build() is called.
     */
    public static final class Builder {
        private final String os;
        private final String deviceType;
        private final String clientID;

        private final String carrierName;
        private final String appVersion;
        private final String convention;
        private final String formatEncode;
        private final WeakReference<Context> appContextReference;

        private String userAgent;
        private boolean enabled;
        private boolean eventEnable;
        private boolean strictMode;
        private boolean trackFirstStop;
        private String appType;
        private String bufferLength;
        private String serverUrl;
        private String siteID;
        private String sessionID;
        private String productID;
        private long updateInterval;

        /**
         * A null context throws NullPointerException. Every lookup uses the application context,
         * so an Activity passed in is not kept. appType starts as phone or pad, chosen from the
         * screen width, and can be overridden.
         */
        public Builder(Context context) {
            if (context == null)
                throw new NullPointerException("context can not be null!");
            Context appContext = context.getApplicationContext();
            enabled = true;
            eventEnable = true;
            trackFirstStop = true;
            strictMode = false;

            appType = QoSUtil.getAppType(appContext);
            convention = "1.0";
            formatEncode = "utf-8";
            os = QoSUtil.getOsVersion();
            deviceType = QoSUtil.getDeviceType();
            carrierName = QoSUtil.getPhoneProviderName(appContext);
            // The client id prefers the MAC address. When getMac returns null (no Wi-Fi service or
            // info, or the fixed address it rejects), the device id is used instead.
            String mac = QoSUtil.getMac(appContext);
            if (mac != null)
                clientID = mac;
            else
                clientID = QoSUtil.getDeviceId(appContext);
            appVersion = QoSUtil.getAppVersionName(appContext);
            appContextReference = new WeakReference<>(appContext);
            userAgent = getDefaultAgent();
            // sessionID has no setter. It is set only here from SessionManager, or copied by the
            // other constructor.
            sessionID = SessionManager.createInstance(appContext).checkSessionID();
        }

        /**
         * Falls back to a fixed string when the JVM's http.agent property is null or empty.
         */
        private String getDefaultAgent(){
            String temp = System.getProperty("http.agent");
            if(TextUtils.isEmpty(temp))
                temp = "Android Mobile";

            return temp;
        }

        /**
         * Copies every field, including the enabled and eventEnabled values that were already
         * gated. A config whose flags were forced false therefore stays false unless setEnabled or
         * setEventEnabled is called again.
         */
        public Builder(QoSConfig configuration) {
            os = configuration.os;
            deviceType = configuration.deviceType;
            clientID = configuration.clientID;

            carrierName = configuration.carrierName;
            appVersion = configuration.appVersion;
            convention = configuration.convention;
            bufferLength = configuration.bufferLength;
            serverUrl = configuration.serverUrl;
            siteID = configuration.siteID;
            sessionID = configuration.sessionID;
            appType = configuration.appType;
            productID = configuration.productID;
            updateInterval = configuration.updateInterval;
            formatEncode = configuration.formatEncode;
            enabled = configuration.enabled;
            eventEnable = configuration.eventEnabled;
            strictMode = configuration.strictMode;
            trackFirstStop = configuration.trackingFirstStop;
            appContextReference = configuration.appContextReference;
            userAgent = configuration.userAgent;
        }

        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder setBufferLength(String bufferLength) {
            this.bufferLength = bufferLength;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public Builder setUserAgent(String agent) {
            this.userAgent = agent;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setEventEnabled(boolean enable) {
            this.eventEnable = enable;
            return this;
        }

        public Builder setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setSiteID(String siteID) {
            this.siteID = siteID;
            return this;
        }

        /**
         * The value is in milliseconds and is checked only in build().
         */
        public Builder setUpdateInterval(long updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public Builder setTrackFirstStopEvent(boolean enabled) {
            this.trackFirstStop = enabled;
            return this;
        }

        /**
         * The checks run in order, so a missing serverUrl is reported before appType, productID or
         * the interval. For example, an interval of 5000 passes, while 0 or 60001 throws
         * IllegalArgumentException.
         */
        public QoSConfig build() {
            if (serverUrl == null)
                throw new NullPointerException("qos server url can not be null.");
            if (appType == null)
                throw new NullPointerException("qos appType can not be null.");
            if (productID == null)
                throw new NullPointerException("qos product id can not be null.");
            if (updateInterval <= 0 || updateInterval > 60000L)
                throw new IllegalArgumentException("qos interval is in millseconds.[1 - 60000]s");

            return new QoSConfig(this);
        }
    }
}
