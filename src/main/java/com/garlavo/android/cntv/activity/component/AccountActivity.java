package com.garlavo.android.cntv.activity.component;

import android.os.Bundle;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.component.account.AccountAppBar;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.Page;

public class AccountActivity extends CntvBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_account_base);

        new AccountAppBar(this);

        // The Page must arrive as a Parcelable extra under K.EXTRA.PAGE. Its fragment fills the
        // account body container. On recreation the framework restores it instead.
        if (savedInstanceState == null) {
            Page page = getIntent().getParcelableExtra(Extras.key(K.EXTRA.PAGE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.account_body_container, page.createFragment(null))
                    .commit();
        }

    }
}
