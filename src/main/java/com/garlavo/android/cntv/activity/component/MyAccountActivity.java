/*
 * Supplies MyAccountFragment as the bottom fragment of the account screen laid out by
 * AccountBaseActivity.
 */
package com.garlavo.android.cntv.activity.component;

import android.support.v4.app.Fragment;

import com.garlavo.android.cntv.fragment.account.MyAccountFragment;

public class MyAccountActivity extends AccountBaseActivity {

    @Override
    protected Fragment getAccountBottomFragment() {
        return new MyAccountFragment();
    }
}
