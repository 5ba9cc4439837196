package com.garlavo.android.cntv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in the app's SharedPreferences.
 */
public final class SettingsUtil {

    private static final String PREFS = "settings";
    private static final String KEY_PASSPORT = "passport";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_DISPLAY_SCORES = "displayScores";
    private static final String KEY_SELECTED_TAB = "selectedTab";
    private static final String KEY_USER_GUIDED = "userGuided";
    private static final String KEY_CATEGORY_ID = "categoryId";
    private static final String KEY_CATEGORY_NAME = "categoryName";
    private static final String KEY_CATEGORY_TYPE = "categoryType";
    private static final String KEY_DISPATCHER_TIME = "dispatcherTime";

    private SettingsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPassport(Context context) {
        return prefs(context).getString(KEY_PASSPORT, null);
    }

    /**
     * A null passport removes the stored one.
     */
    public static void setPassport(Context context, String passport) {
        prefs(context).edit().putString(KEY_PASSPORT, passport).apply();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY_USER_NAME, null);
    }

    public static void setUserName(Context context, String userName) {
        prefs(context).edit().putString(KEY_USER_NAME, userName).apply();
    }

    /**
     * Scores are shown unless the user has switched them off.
     */
    public static boolean isDisplayScores(Context context) {
        return prefs(context).getBoolean(KEY_DISPLAY_SCORES, true);
    }

    public static void setDisplayScores(Context context, boolean display) {
        prefs(context).edit().putBoolean(KEY_DISPLAY_SCORES, display).apply();
    }

    /**
     * The id of the page last opened from the menu; the home page before any was opened.
     */
    public static String getSelectTab(Context context) {
        return prefs(context).getString(KEY_SELECTED_TAB, "HomePage");
    }

    public static void setSelectedTab(Context context, String pageId) {
        prefs(context).edit().putString(KEY_SELECTED_TAB, pageId).apply();
    }

    public static void setUserGuidedFlag(Context context, boolean guided) {
        prefs(context).edit().putBoolean(KEY_USER_GUIDED, guided).apply();
    }

    /**
     * The sport (type 1) or league (type 2) the user chose. When none was chosen: null if
     * nullIfUnset, else a category of type 0 with no id.
     */
    public static CategorySettings getSelectedCategory(Context context, boolean nullIfUnset) {
        SharedPreferences prefs = prefs(context);
        if (nullIfUnset && !prefs.contains(KEY_CATEGORY_ID)) return null;
        CategorySettings settings = new CategorySettings();
        settings.id = prefs.getString(KEY_CATEGORY_ID, null);
        settings.name = prefs.getString(KEY_CATEGORY_NAME, null);
        settings.type = prefs.getInt(KEY_CATEGORY_TYPE, 0);
        return settings;
    }

    public static void setSelectedCategory(Context context, String id, String name, int type) {
        prefs(context).edit().putString(KEY_CATEGORY_ID, id).putString(KEY_CATEGORY_NAME, name)
                .putInt(KEY_CATEGORY_TYPE, type).apply();
    }

    /**
     * The chosen category as the {"categoryId", id} pair of a feed URL; the id is empty when none
     * was chosen.
     */
    public static String[] getCategoryId(Context context) {
        return new String[]{"categoryId", prefs(context).getString(KEY_CATEGORY_ID, "")};
    }

    /**
     * Milliseconds since the last resetDispatcherTime (since 1970 when it was never reset).
     */
    public static long getDispatcherTime(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong(KEY_DISPATCHER_TIME, 0);
    }

    public static void resetDispatcherTime(Context context) {
        prefs(context).edit().putLong(KEY_DISPATCHER_TIME, System.currentTimeMillis()).apply();
    }

    public static class CategorySettings {
        /** 1 for a sport (player), 2 for a league. */
        public int type;
        public String id;
        public String name;
    }
}
