/*
 * Supplies the account screen's lower pane as a purchase fragment, handing it the header field
 * inherited from the account base activity.
 */
package com.garlavo.android.cntv.component.purchase;

import android.support.v4.app.Fragment;

import com.garlavo.android.cntv.component.account.AccountBaseActivity;

/**
 * 购买页面的activity
 * 
 */
public class PurchaseActivity extends AccountBaseActivity {

    @Override
    protected Fragment getAccountBottomFragment() {
        return PurchaseFragment.newInstance(mAccoutHeader);
    }
}
