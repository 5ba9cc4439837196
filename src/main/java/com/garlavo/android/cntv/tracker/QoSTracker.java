/*
 * Holds string constants for page names, an event id and product ids, and builds the QoSConfig for
 * the tracking library. createQoSConfig reads the server URL, site id, report period and a disable
 * flag through ConfigManager. It picks a phone or pad app type from the device and tags the config
 * with the app-page product id. formatGMTDate reformats a date string to year/month/day through
 * FormatUtil.
 */
package com.garlavo.android.cntv.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.FormatUtil;
import com.garlavo.android.nltracking.qos.bean.QoSConfig;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Tools for send track to QoS-Server
 */
public class QoSTracker {

    public static final String PAGE_NAME_HOME = "HomePage";
    public static final String PAGE_NAME_SCHEDULE = "SchedulePage";

    public static final String PAGE_NAME_HIGHLIGHT = "HighlightPage";
    public static final String PAGE_NAME_LEAGUES_PAGE = "LeaguesPage";
    public static final String PAGE_NAME_LOGIN = "LoginPage";
    public static final String PAGE_NAME_REGISTER = "RegisterPage";
    public static final String PAGE_NAME_PURCHASE = "PurchasePage";
    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_QQ = "OtherLoginPage: QQ";
    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_WEIXIN = "OtherLoginPage: WeiXin";
    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_KAIXIN = "OtherLoginPage: KaiXin";
    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_RENREN = "OtherLoginPage: RenRen";

    public static final String PAGE_NAME_EVENT = "EventPage";
    public static final String PAGE_NAME_LATEST = "LatestPage";
    public static final String PAGE_NAME_CHANNEL = "ChannelPage";
    public static final String PAGE_NAME_SHOWS = "ShowsPage";


    public static final String PAGE_NAME_CHANNEL_DETAIL = "ChannelDetailPage";
    public static final String PAGE_NAME_VIDEO_DETAIL = "VideoDetailPage";

    public static final String PAGE_NAME_GAME_DETAIL = "GameDetailPage";
    public static final String PAGE_NAME_HELP = "HelpPage";
    public static final String PAGE_NAME_ACCOUNT = "AccountPage";

    public static final String EVENT_ID_REGISTER_SUCCESS = "REGISTER_SUCCESS";

    /**
     * The tracker is enabled unless the disable flag reads as true, so a missing, empty or
     * unrecognised flag leaves it on.
     */
    public static QoSConfig createQoSConfig(Context context) {
        QoSConfig.Builder builder = new QoSConfig.Builder(context);
        builder.setAppType(getAppType(context))
                .setServerUrl(ConfigManager.getValue("qosServer"))
                .setUpdateInterval(getQoSPeriodTime())
                .setSiteID(ConfigManager.getValue("qosSiteID"))
                .setProductID(PRODUCT_ID_APP_PAGE)
                .setEnabled(!stringToBool(ConfigManager.getValue("isDisableQosMediaTracker")));

        return builder.build();
    }

    /**
     * Null or empty input gives false. Otherwise Boolean.valueOf decides: "true" in any letter
     * case gives true, and any other text, e.g. "yes", gives false.
     */
    private static boolean stringToBool(String disableConf) {
        boolean isDisAble = false;
        if (disableConf != null && disableConf.length() > 0) {
            try {
                isDisAble = Boolean.valueOf(disableConf);
            } catch (Exception e) {
            }
        }
        return isDisAble;
    }

    private static String getAppType(Context context) {
        return DeviceUtil.isPhone(context) ? "android_phone" : "android_pad";
    }

    /**
     * Falls back to 60 when the config value is missing or not an integer, since Integer.parseInt
     * throws NumberFormatException on null or non-numeric text.
     */
    private static int getQoSPeriodTime() {
        int intPeriodTime = 60; // default time
        try {
            intPeriodTime = Integer.parseInt(ConfigManager.getValue("qosPeriodTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intPeriodTime;
    }

    // 用于App页面 事件追踪
    public static final String PRODUCT_ID_APP_PAGE = "apppage";

    public static final String PRODUCT_ID_LIVE_CHANNEL = "livechannel";

    /**
     * Null or empty input returns null without calling FormatUtil. Any other input is passed on
     * with the "yyyy/MM/dd" pattern.
     */
    public static String formatGMTDate(String dateTimeGMTString) {
        return TextUtils.isEmpty(dateTimeGMTString) ? null : FormatUtil.getFormatGameDate(dateTimeGMTString, "yyyy/MM/dd");
    }
}
