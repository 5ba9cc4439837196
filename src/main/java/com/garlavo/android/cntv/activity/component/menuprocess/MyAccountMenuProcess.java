package com.garlavo.android.cntv.activity.component.menuprocess;

import android.content.Context;
import android.content.Intent;

import com.garlavo.android.cntv.component.account.MyAccountActivity;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.tracker.HisensePageTracker;
import com.garlavo.android.cntv.util.AccountHelper;

/**
 * Opens the account screen for the "MyAccountPage" entry only when a user is logged in, tracking
 * the selection if a tracker was given. It returns true for that name even when nothing opens, so
 * a sequence stops here; other names return false.
 */
public class MyAccountMenuProcess implements MenuProcess {
	private Context mContext;
	private HisensePageTracker mAnalyticsTracker;

	public MyAccountMenuProcess(Context context, HisensePageTracker analyticsTracker) {
		this.mContext = context;
		this.mAnalyticsTracker = analyticsTracker;
	}

	public boolean process(String pageName) {
		if (!"MyAccountPage".equals(pageName))
			return false;
		
		if(AccountHelper.hasUserLogin()){
			mContext.startActivity(new Intent(mContext, MyAccountActivity.class));
			if(null != mAnalyticsTracker){
				mAnalyticsTracker.trackEvent(AnalyticsUtil
					.getSelectEvent("My Account"));
			}
		}

		return true;
	}
}
