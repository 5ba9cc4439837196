package com.garlavo.android.cntv.activity.component.menuprocess;

import android.content.Context;
import android.content.Intent;

import com.garlavo.android.cntv.component.purchase.PurchaseActivity;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.tracker.HisensePageTracker;

/**
 * Opens the purchase screen for the "PurchasePage" entry without any login check, tracking the
 * selection when a tracker was supplied; any other name returns false so another handler can try.
 */
public class PurchaseMenuProcess implements MenuProcess {
	private Context mContext;
	private HisensePageTracker mAnalyticsTracker;

	public PurchaseMenuProcess(Context context, HisensePageTracker analyticsTracker) {
		this.mContext = context;
		this.mAnalyticsTracker = analyticsTracker;
	}

	public boolean process(String pageName) {
		if (!"PurchasePage".equals(pageName))
			return false;
		
		mContext.startActivity(new Intent(mContext, PurchaseActivity.class));
		if(null != mAnalyticsTracker){
			mAnalyticsTracker.trackEvent(AnalyticsUtil
				.getSelectEvent("Purchase"));
		}

		return true;
	}
}
