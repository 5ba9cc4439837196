/*
 * Handles the elite game menu entry. For a logged-in user it opens the elite game screen and
 * records a selection event when a tracker was given. Otherwise it sends the user to login for a
 * result. It returns true for its own page name in both cases, so a caller stops looking.
 */
package com.garlavo.android.cntv.activity.component.menuprocess;

import android.app.Activity;
import android.content.Intent;

import com.garlavo.android.cntv.activity.component.EliteGameActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.tracker.HisensePageTracker;
import com.garlavo.android.cntv.util.AccountHelper;

public class EliteGameMenuProcess implements MenuProcess {
    private static final String PAGE_NAME = "GameElitePage";
    /**
     * Request code the hosting activity can match when the login screen returns its result.
     */
    public final static int REQUEST_CODE_ELITE_GAME_TO_LOGIN = 888;
    private Activity mContext;
    private HisensePageTracker mAnalyticsTracker;

    public EliteGameMenuProcess(Activity context, HisensePageTracker analyticsTracker) {
        this.mContext = context;
        this.mAnalyticsTracker = analyticsTracker;
    }

    /**
     * Handles the entry directly without a page name from the menu.
     */
    public boolean process() {
        return process(PAGE_NAME);
    }

    @Override
    public boolean process(String pageName) {
        if (!PAGE_NAME.equals(pageName)) return false;

        if (!AccountHelper.hasUserLogin()) {
            gotoUserLogin();
        } else {
            mContext.startActivity(new Intent(mContext, EliteGameActivity.class));
            if (null != mAnalyticsTracker) {
                mAnalyticsTracker.trackEvent(AnalyticsUtil
                        .getSelectEvent("Elite Game"));
            }
        }

        return true;
    }

    private void gotoUserLogin() {
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivityForResult is an Activity method, which is why the context is typed as
        // Activity here.
        mContext.startActivityForResult(intent, REQUEST_CODE_ELITE_GAME_TO_LOGIN);
    }
}
