/*
 * Gathers device, app and network details from Android system services and turns a user ID into a
 * dash-separated hex string. Each method is static and stands alone; the shared pieces are the
 * string constants and the private helpers used by getDeviceId and encryptUserID. Several lookups
 * catch exceptions and fall back to null (or -1 for the version code) instead of throwing, but
 * getMac and getNetworkType do not.
 */
package com.garlavo.android.tracker.qos.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * QoSUtil is utility helper class for QoS SDK.
 *
 */
public class QoSUtil {

    private static final String ANDROID = "android";

    private static final String NETWORK_WIFI = "WiFi";

    private static final String NETWORK_CARRIER = "Carrier";

    /**
     * Each character becomes the hex of its code minus 13 plus its index plus index mod 3, and the
     * results are joined by dashes. For example, "ab" gives 'a' 97-13+0+0=84 -> "54" and 'b'
     * 98-13+1+1=87 -> "57", so the result is "54-57". Null or empty input returns the empty
     * string.
     */
    public static final String encryptUserID(String originalUserID) {
        String encryptedUserID = "";
        if (originalUserID != null && originalUserID.length() > 0) {
            int strLegth = originalUserID.length();
            // The first item is added without a dash, so dashes appear only between items.
            encryptedUserID += fromCharToHexString(originalUserID.charAt(0), 0);
            for (int i = 1; i < strLegth; i++) {
                encryptedUserID += "-" + fromCharToHexString(originalUserID.charAt(i), i);
            }
        }
        return encryptedUserID;
    }

    public static final String generateViewID() {
        // Returns a new random 36-character UUID string on each call.
        return UUID.randomUUID().toString();
    }

    /**
     * Tries the device ID, then the subscriber ID, then the "android_id" setting, and returns the
     * first one that is neither null nor whitespace-only. An exception at any stage moves on to
     * the next source. If every source is blank, it returns whatever value was read last, which
     * may be null or blank.
     */
    public static final String getDeviceId(Context context) {
        String result = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                result = telephonyManager.getDeviceId();
                if (!isBlankSpace(result)) {
                    return result;
                }
                result = telephonyManager.getSubscriberId();
                if (!isBlankSpace(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        // This is a separate try, so a failure in the telephony lookups cannot skip this fallback.
        try {
            result = Settings.System.getString(context.getContentResolver(), "android_id");
            if (!isBlankSpace(result)) {
                return result;
            }

        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    public static final String getDeviceType() {
        // The manufacturer is lowercased with Locale.US, so the result does not change with the
        // device's locale.
        return ANDROID + " " + Build.MANUFACTURER.toLowerCase(Locale.US) + " " + Build.MODEL;
    }

    public static final String getAppVersionName(Context context) {
        String versionName = null;
        try {
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            // do nothing
        }
        return versionName;
    }

    public static final int getAppVersionCode(Context context) {
        // -1 is returned when the context is null or the package lookup fails.
        int versionCode = -1;
        try {
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            // do nothing
        }
        return versionCode;
    }


    /**
     * Returns the Wi-Fi MAC only when one is reported and it differs from the fixed value
     * "02:00:00:00:00:00". Otherwise, or when the context, manager or connection info is null, it
     * returns null.
     */
    public static final String getMac(Context context) {
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String macAddress = wifiInfo.getMacAddress();
                    if (macAddress != null && !"02:00:00:00:00:00".equals(macAddress)) {
                        return macAddress;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns "WiFi" when the active network is Wi-Fi and "Carrier" for any other active type. It
     * returns null when there is no active network or the context is null.
     */
    public static final String getNetworkType(Context context) {
        String networkType = null;
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                networkType = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ?
                        NETWORK_WIFI : NETWORK_CARRIER;
            }
        }
        return networkType;
    }


    public static final String getOsVersion() {
        // ANDROID is already lowercase, so this yields "android " followed by the release string.
        return (ANDROID.toLowerCase(Locale.US) + " " + Build.VERSION.RELEASE);
    }

    public static final String formatWindowMode(boolean isFullScreen) {
        return isFullScreen ? "fullscreen" : "normal";
    }


    private static final boolean isBlankSpace(String string) {
        return (string == null || string.trim().length() == 0);
    }

    // Shifts the character code by its position and returns it in hex.
    private static String fromCharToHexString(char ch, int i) {
        int c = ch;
        // i + i % 3 gives a different offset at every index (0, 2, 4, 3, 5, 7, ...), so a repeated
        // character encodes differently by position. For example, 'a' at index 3 gives
        // 97-13+3+0=87.
        c = c - 13 + i + i % 3;
        return Integer.toHexString(c);
    }
}
