package com.garlavo.android.cntv.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Values for the stream request URL (videoUrl).
 */
public final class VideoUtil {

    private VideoUtil() {
    }

    /**
     * The device model, URL-encoded with spaces as "%20" ("My Device" gives "My%20Device").
     */
    public static String getDeviceName() {
        try {
            return URLEncoder.encode(DeviceUtil.getDeviceName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * "<millis>.<hash of "<millis>.<device model>">", with the same timestamp in both places.
     */
    public static String getPivotHash() {
        final long timeStamp = System.currentTimeMillis();
        String hash = "";
        try {
            hash = new PivotHash().hash(timeStamp + "." + DeviceUtil.getDeviceName());
        } catch (Exception ignored) {
        }
        return timeStamp + "." + hash;
    }
}
