/*
 * Wires an account screen's close and sign-out buttons. Close finishes the activity by default.
 * Sign-out ends the session, stores a null account, broadcasts the account-state-changed action,
 * and then triggers whatever listener the close button currently has.
 */
package com.garlavo.android.cntv.component.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.common.application.extra.Extras;

public class AccountAppBar {

    private View mCloseButton;

    public AccountAppBar(final Activity activity) {
        mCloseButton = activity.findViewById(R.id.account_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        View signOut = activity.findViewById(R.id.account_logout_button);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.logOut();
                AccountHelper.setAccount(activity, null);
                activity.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                // performClick dispatches to the close button's current listener, so a listener
                // set through setCloseButtonClickListener also runs after sign-out instead of
                // finish().
                mCloseButton.performClick();
            }
        });
    }

    /**
     * Replaces the default finish() behaviour for both the close tap and the end of sign-out.
     */
    public void setCloseButtonClickListener(View.OnClickListener clickListener) {
        mCloseButton.setOnClickListener(clickListener);
    }

}
