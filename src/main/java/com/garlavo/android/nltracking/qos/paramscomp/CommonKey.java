package com.garlavo.android.nltracking.qos.paramscomp;

@SuppressWarnings("JavaDoc")
public final class CommonKey {
    public static final String ENCODING_TYPE_UTF_8 = "utf-8";

    // QoS Common-Parameters
    public static final String clientID = "clientID";
    public static final String siteID = "siteID";
    public static final String os = "os";
    public static final String appVersion = "appVersion";
    public static final String networkType = "networkType";
    public static final String userID = "userID";
    public static final String sessionID = "sessionID";
    public static final String carrierName = "carrierName";
    public static final String appType = "appType";
    public static final String convention = "convention";
    public static final String deviceType = "deviceType";
    public static final String messageType = "messageType";
    public static final String productID = "productID";

    /**
     * Report getValue(), not name(). The values are lower-case, e.g. WIFI reports "wifi".
     */
    public enum NetworkType {
        CARRIER("carrier"),         // 3G, 4G, or other cellular data networks.
        WIFI("wifi"),               // WiFi wireless
        LANDLINE("landline");       // Example: Ethernet

        String value;

        NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The values equal the constant names, e.g. APP_HB reports "APP_HB".
     */
    public enum MessageType {
        APP_HB("APP_HB"),                   // Application heartbeat, sent repeatedly.
        APP_STOP("APP_STOP"),               // Sent to shut down the application.
        APP_EVENT("APP_EVENT"),             // Sent anytime there is an event that needs to be reported.
        VIDEO_HB("VIDEO_HB"),               // Video heartbeat, sent repeatedly during playback.
        VIDEO_STOP("VIDEO_STOP"),           // Sent when playback is stopped or video ends
        VIDEO_ERROR("VIDEO_ERROR");         // Sent when a playback error is encountered

        String value;

        MessageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
