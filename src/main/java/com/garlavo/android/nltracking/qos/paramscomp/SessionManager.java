package com.garlavo.android.nltracking.qos.paramscomp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * SessionID unified management class
 */
public class SessionManager {

    private static SessionManager SESSION_MANAGER;
    private static final Object MUTEX = new Object();
    private static final String KEY_SESSION_ID = "com.garlavo.android.nltracking.qos.paramscomp.KEY_SESSION_ID";
    private SharedPreferences mSharedPreferences;

    private SessionManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be NULL!");
        }
        //noinspection deprecation
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static SessionManager createInstance(Context context) {
        if (SESSION_MANAGER == null) {
            synchronized (MUTEX) {
                if (SESSION_MANAGER == null) {
                    SESSION_MANAGER = new SessionManager(context);
                }
            }
        }
        return SESSION_MANAGER;
    }

    /**
     * Throws until createInstance has run at least once.
     */
    public static SessionManager getInstance() {
        if (SESSION_MANAGER == null) {
            throw new NullPointerException("SessionManager Instance is NULL, please call SessionManager.createInstance(...) first!");
        }
        return SESSION_MANAGER;
    }

    /**
     * Check for expiration and regenerate SessionID
     * <p>
     * 1. SessionID is cached in the default shared preferences.
     * 2. If cache is empty, a SessionID is generated using the current timestamp (seconds).
     * 3. If more than 2 whole minutes have passed since the cached SessionID was generated, a new SessionID is generated and cached.
     * 4. Otherwise the cached SessionID is kept.
     *
     * @return SessionID
     */
    public String checkSessionID() {
        String sessionID = mSharedPreferences.getString(KEY_SESSION_ID, "");
        if (TextUtils.isEmpty(sessionID)) {
            // The ID is the creation time in whole epoch seconds, e.g. "1700000000".
            sessionID = String.valueOf(System.currentTimeMillis() / 1000);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(KEY_SESSION_ID, sessionID);
            editor.apply();
        } else {
            try {
                Long preSession = Long.valueOf(sessionID);
                Long currentSession = System.currentTimeMillis() / 1000;
                // Whole minutes since the ID was created, not since it was last used, so regular
                // calls do not extend it.
                Long dis = (currentSession - preSession) / 60;
                // A renewal needs at least 3 whole minutes. With a stored 1000, now 1179 gives 2
                // and keeps it, while 1180 gives 3 and renews.
                if (dis > 2) {
                    sessionID = String.valueOf(currentSession);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(KEY_SESSION_ID, sessionID);
                    editor.apply();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // This value is returned but not written, so the stored text stays as it was.
                sessionID = String.valueOf(System.currentTimeMillis() / 1000);
            }
        }
        return sessionID;
    }
}
