/*
 * Wraps the close and logout buttons in the activity's current content view. Close finishes the
 * activity by default, and callers can replace that listener. Logout clears the account through
 * AccountHelper, broadcasts an account-state-changed intent, then clicks the close button so that
 * whichever close listener is installed at that moment runs.
 */
package com.garlavo.android.cntv.component.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.common.application.extra.Extras;

public class AccountHeaderWidget {

    private final Activity mActivity;
    private View mCloseButton;
    private View mLogoutButton;

    /**
     * The activity's content view must already contain both button ids; otherwise findViewById
     * returns null and setting a listener throws.
     */
    public AccountHeaderWidget(Activity activity) {
        mActivity = activity;
        mCloseButton = activity.findViewById(R.id.account_close_button);
        setDefaultCloseButtonClickListener();
        mLogoutButton = activity.findViewById(R.id.account_logout_button);
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.logOut();
                AccountHelper.setAccount(mActivity, null);
                mActivity.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                // Uses performClick rather than finish() so that a listener set through
                // setCloseButtonClickListener also runs after logout.
                mCloseButton.performClick();
            }
        });
    }

    private void setDefaultCloseButtonClickListener() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        mCloseButton.setOnClickListener(listener);
    }
}
