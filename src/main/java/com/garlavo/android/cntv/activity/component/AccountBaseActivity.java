package com.garlavo.android.cntv.activity.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;

/**
 * Base for account screens: shows the account header and puts the subclass's fragment in the
 * settings container.
 */
public abstract class AccountBaseActivity extends CntvBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: the header widget looks up its views in this content, and before it
        // they do not exist.
        setContentView(R.layout.main_tablet);
        AccountHeaderWidget accoutHeader = new AccountHeaderWidget(this);
        accoutHeader.showAccountName();
        accoutHeader.setUpCloseButton();
        // Runs only without saved state, so a fragment restored on recreation stays.
        if (savedInstanceState == null) {
            setUpBottomFragment();
        }
    }

    private void setUpBottomFragment(){
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(R.id.account_setting_container,getAccountBottomFragment());
        transaction.commit();
    }

    /**
     * Called on onCreate when there is no saved state; the result replaces whatever the container
     * holds.
     */
    protected abstract Fragment getAccountBottomFragment();
}
