/*
 * Sets up the header of an account screen: a click on one view finishes the host activity, and
 * another view, cast to TextView, shows the current account's nickname.
 */
package com.garlavo.android.cntv.activity.component;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;

public class AccountHeaderWidget {
    private final Activity activity;

    public AccountHeaderWidget(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener goes on the view with id account_userName_text, and tapping it closes the
     * activity.
     */
    public void setUpCloseButton(){
        activity.findViewById(R.id.account_userName_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void showAccountName(){
        Account mAccount = CustomData.getCurrentInstance().getAccount();
        // With no current account the text keeps whatever the layout gave it.
        if (mAccount != null) {
            ((TextView) activity.findViewById(R.id.account_body_container))
                    .setText(mAccount.getNickName());
        }
    }
}
