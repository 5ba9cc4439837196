/*
 * Gathers device, app and network facts for QoS reports, and holds small encoding helpers: an MD5
 * hex digest, a per-character user id encoding and a random view id. Most lookups swallow
 * exceptions and return null (or -1) instead of failing, so callers must accept missing values. A
 * first-launch flag lives in the default shared preferences: isNewLaunch reads it as true until
 * updateLaunchApp stores false.
 */
package com.garlavo.android.nltracking.qos.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * 负责生产MD5算法值
 * <p />
 */
public class QoSUtil {
    /**
     * The digits are uppercase, so obtainMD5 gives uppercase hex, unlike the lowercase output of
     * encryptUserID.
     */
    private final static char[] sHEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};

    /**
     * 此类用于特殊字符串，不要随便修改
     */
    private final static String sALGORITHM_NAME = "MD5";

    private static final String NETWORK_WIFI = "wifi";

    private static final String NETWORK_CARRIER = "carrier";

    private static final String ANDROID = "android";

    public static final String EXTRA_FIRST_LAUNCH = "com.garlavo.android.tracker.qos.core.EXTRA_FIRST_LAUNCH";

    //encrypt for user id
    public static String encryptUserID(String strOriginalUserID) {

        // Each character becomes a lowercase hex number through fromCharToHexString, and the
        // numbers are joined by hyphens. Null or empty input gives an empty string. Example: for
        // "ab", 'a' gives 97-13+0+0=84, written "54", and 'b' gives 98-13+1+1=87, written "57", so
        // the result is "54-57".
        String strEncryptedUserID = "";

        if (strOriginalUserID != null && strOriginalUserID.length() > 0) {
            int strLegth = strOriginalUserID.length();

            strEncryptedUserID += fromCharToHexString(strOriginalUserID.charAt(0), 0);

            for (int i = 1; i < strLegth; i++)
                strEncryptedUserID += "-" + fromCharToHexString(strOriginalUserID.charAt(i), i);
        }

        return strEncryptedUserID;
    }

    public static String generateViewID(){
        return UUID.randomUUID().toString();
    }

    /**
     * 获取当前设备id
     *
     * @param context app context
     * @return if not find device id return null
     */
    public static String getDeviceId(Context context) {
        // Tries the telephony device id, then the subscriber id, then ANDROID_ID, and returns the
        // first one that is neither null nor whitespace. An exception, such as a missing
        // permission, moves on to the next source. If every source fails, the last value read is
        // returned, and it may be null or blank.
        String deviceId = null;

        // Read device id from IMEI first.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);

            if (tm != null) {
                deviceId = tm.getDeviceId();

                if (!isBlankSpace(deviceId))
                    return deviceId;

                deviceId = tm.getSubscriberId();

                if (!isBlankSpace(deviceId))
                    return deviceId;
            }

        } catch (Exception e) {
        }

        // Get device id by Android ID.
        try {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure
                    .ANDROID_ID);
            if (!isBlankSpace(deviceId))
                return deviceId;
        } catch (Exception e) {
        }

        return deviceId;
    }

    public static String getDeviceType() {
        // The manufacturer is lowercased with Locale.US so the result does not depend on the
        // device locale, while the model keeps its case.
        return ANDROID + ' ' + Build.MANUFACTURER.toLowerCase(Locale.US) + ' ' + Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;

        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context
                        .getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception e) {
            }
        }

        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        // -1 means there was no context or the package lookup failed.
        int versionCode = -1;

        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context
                        .getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (Exception e) {
            }
        }

        return versionCode;
    }

    public static String getMac(Context context) {

        if (context != null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (manager != null) {
                WifiInfo info = manager.getConnectionInfo();
                if (info != null) {
                    String mac = info.getMacAddress();
                    // A null address and this fixed address are both treated as no MAC, which
                    // makes callers fall back to the device id.
                    if (mac != null && !"02:00:00:00:00:00".equals(mac)) {
                        return mac;
                    }
                }
            }
        }

        return null;
    }

    //QoS app type.
    @SuppressLint("NewApi")
    public static String getAppType(Context context) {

        return isTablet(context) ? "android_pad" : "android_phone";
    }

    @SuppressLint("NewApi")
    private static boolean isTablet(Context context) {
        // smallestScreenWidthDp exists only from API 13 on, so the SDK check must come first, and
        // older devices always count as phones. A smallest width of 600dp or more counts as a
        // tablet.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 &&
                context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    //return the mac address, or the device id when no mac address is available
    public static String getClientId(Context context) {
        // Makes the same MAC-then-device-id choice as the QoSConfig builder, and the result can
        // still be null.
        String mac = getMac(context);
        String temp;

        if (mac != null)
            temp = mac;
        else
            temp = getDeviceId(context);
        return temp;
    }

    public static String getNetworkType(Context context) {
        String type = null;

        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                // Any active network that is not Wi-Fi, such as mobile or Ethernet, is reported as
                // carrier. No active network gives null.
                type = mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI :
                        NETWORK_CARRIER;
            }
        }
        return type;
    }

    public static String getPhoneProviderName(Context context) {
        String operatorName = null;
        // A null context or a missing telephony service ends in the catch, which returns null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            operatorName = tm.getSimOperatorName();
        } catch (Exception e) {
        }
        return operatorName;
    }

    public static String getOsVersion() {
        // Example: release "10" gives "android 10".
        return ANDROID.toLowerCase(Locale.US) + ' ' + Build.VERSION.RELEASE;
    }

    public static String formatWindowMode(boolean fullScreen) {
        return fullScreen ? "fullscreen" : "normal";
    }

    private static boolean isBlankSpace(String str) {
        return str == null || str.trim().length() == 0;
    }

    private static String fromCharToHexString(char c, int i) {

        int asciiOfC = (int) c;

        // Shifts the character code down by 13, then up by its position plus the position mod 3.
        // Example: 'A' (65) at index 4 gives 65-13+4+1=57, written "39". A result below zero
        // prints as eight hex digits; for example, code 0 at index 0 gives -13, written
        // "fffffff3".
        int transformedCode = asciiOfC - 13 + i + i % 3;

        return Integer.toHexString(transformedCode);
    }

    public static boolean isNewLaunch(Context context){
        // Defaults to true while the key has never been written.
        return getSharedPreferences(context).getBoolean(EXTRA_FIRST_LAUNCH, true);
    }

    public static void updateLaunchApp(Context context){
        SharedPreferences share = getSharedPreferences(context);
        if(share != null){
            SharedPreferences.Editor edit = share.edit();
            edit.putBoolean(EXTRA_FIRST_LAUNCH, false);
            // apply() writes to disk asynchronously but updates the value in memory at once, so an
            // immediate isNewLaunch call already sees false.
            edit.apply();
        }
    }

    public static SharedPreferences getSharedPreferences(Context context){
        if(context == null)
            throw new IllegalArgumentException("getSharedPreferences() function parameter context can not be NULL!");

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String obtainMD5(String str) {
        String result = null;
        // Null or empty input gives null, and so does a missing MD5 provider. Otherwise the UTF-8
        // bytes give 32 uppercase hex characters.
        if (!TextUtils.isEmpty(str)) {
            MessageDigest messageDigest = getMessageDigest();

            if (messageDigest != null) {
                byte[] dataMd5 = messageDigest.digest(str.getBytes(Charset.forName("UTF-8")));
                result = appendHexPair(dataMd5);
            }

        }

        return result;
    }

    private static String appendHexPair(byte[] bts) {
        if (bts != null && bts.length > 0) {

            StringBuilder buffer = new StringBuilder(bts.length * 2);

            for (byte bt : bts) {

                // The byte is widened to int with sign extension, but masking with 0xf0 keeps only
                // the high nibble. For example, byte -1 gives 0xf0 >> 4 = 15, which maps to 'F'.
                char c0 = sHEX_DIGITS[(bt & 0xf0) >> 4];// 取字节中高 4 位的数字转换

                char c1 = sHEX_DIGITS[bt & 0xf];// 取字节中低 4 位的数字转换

                buffer.append(c0);
                buffer.append(c1);
            }

            return buffer.toString();

        } else {
            return null;
        }
    }

    /**
     * A fresh MessageDigest is made on each call, so concurrent callers never share digest state.
     */
    private static MessageDigest getMessageDigest() {

        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance(sALGORITHM_NAME);
        } catch (NoSuchAlgorithmException e) {
            messageDigest = null;
            e.printStackTrace();
        }

        return messageDigest;
    }
}
