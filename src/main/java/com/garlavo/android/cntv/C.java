/*
 * Holds page identifiers and deep-link keywords, and resolves a page id to its configured Page,
 * preferring a tablet-specific entry on devices that are not phones. Callers such as
 * ContentDetailsActivity pass these ids to getPage before putting the Page into an intent.
 */
package com.garlavo.android.cntv;

import android.content.Context;

import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;

/**
 * define some public constants
 */
@SuppressWarnings({"UnusedDeclaration"})
public class C {

    public static class CNTVPage {
        private final static String TABLET = "Tablet";
        public static String ACCOUNT = "AccountPage";
        public static String ACCOUNT_LOGIN = "LoginPage";
        public static String ACCOUNT_PURCHASE = "PurchasePage";
        public static String CHANNEL = "ChannelPage";
        public static String LATEST_GAME = "LatestGamePage";
        public static String SCHEDULES = "SchedulesPage";
        public static String NEWS_VIDEO = "NewsVideoPage";
        public static String PROGRAMS = "VideosPage";
        public static String PLAYER = "VideoPlayerPage";

        /**
         * Resolves the tab's default page id through the same device-dependent lookup below.
         */
        public static Page getPage(Context context, Tab tab) {
            return getPage(context, tab.getDefaultPage());
        }

        /**
         * On a phone the id is looked up as is and may yield null. Otherwise the id with "Tablet"
         * appended is tried first, so "ChannelPage" looks up "ChannelPageTablet", and the plain id
         * is used only when no tablet entry exists.
         */
        public static Page getPage(Context context, String pageId) {
            Page page;
            if (DeviceUtil.isPhone(context)) {
                page = ConfigManager.getPage(pageId);
            } else {
                page = ConfigManager.getPage(pageId + TABLET);
                if (page == null) page = ConfigManager.getPage(pageId);
            }
            return page;
        }
    }

    public static class DeepLink{
        public static final String DEEP_LINK_TO_CHANNEL = "channel";
        public static final String PARSE_DEEP_LINK_BY_PARAMETER_ID = "id";
        public static final String DEEP_LINK_TO_GAME = "game";
    }

}
