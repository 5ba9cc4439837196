/*
 * Base activity for the account screens. onCreate sets the shared account layout, builds the
 * header widget over it, and on a fresh start asks the subclass for a body fragment and places it
 * in the body container. When the activity is recreated with saved state, the fragment manager
 * restores the previous body, so the subclass factory is not called again.
 */
package com.garlavo.android.cntv.component.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;

public abstract class AccountBaseActivity extends CntvBaseActivity {

    protected AccountHeaderWidget mAccoutHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the header is built, because the header looks up its
        // buttons in this content view.
        setContentView(R.layout.page_account_base);

        setUpHeader();

        if (savedInstanceState == null) {
            setUpBodyFragment();
        }

    }

    private void setUpHeader() {
        mAccoutHeader = new AccountHeaderWidget(this);
    }

    private void setUpBodyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.account_body_container, getAccountBottomFragment());
        fragmentTransaction.commit();
    }

    /**
     * Called on onCreate when there is no saved state; the returned fragment replaces whatever is
     * in the body container.
     */
    protected abstract Fragment getAccountBottomFragment();
}
