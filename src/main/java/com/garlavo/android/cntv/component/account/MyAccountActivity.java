/*
 * Account activity whose body is a new MyAccountFragment.
 */
package com.garlavo.android.cntv.component.account;

import android.support.v4.app.Fragment;

public class MyAccountActivity extends AccountBaseActivity {
    @Override
    protected Fragment getAccountBottomFragment() {
        return new MyAccountFragment();
    }
}
