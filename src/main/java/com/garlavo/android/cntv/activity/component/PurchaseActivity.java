package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.component.account.AccountAppBar;
import com.garlavo.android.cntv.fragment.component.content.PurchaseFragment;
import com.garlavo.android.cntv.util.AccountHelper;

public class PurchaseActivity extends CntvBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_PURCHASE_TO_LOGIN = 888;
    /**
     * Stays null until showPurchaseFragment runs, so a click before that does nothing.
     */
    private PurchaseFragment mPurchaseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_account_base);
        if (AccountHelper.hasUserLogin()) {
            showPurchaseFragment();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_PURCHASE_TO_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a result code of 0 or below finishes the activity;
        // LoginActivity's preset RESULT_CANCELED (0) therefore ends the purchase flow.
        if (requestCode == REQUEST_CODE_PURCHASE_TO_LOGIN && resultCode > 0) {
            showPurchaseFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (mPurchaseFragment != null) {
            mPurchaseFragment.closeFragment();
        }
    }


    private void showPurchaseFragment() {
        // The app bar is built with this activity, and its close button is routed to onClick.
        final AccountAppBar loginAppBar = new AccountAppBar(this);
        loginAppBar.setCloseButtonClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.account_body_container,
                mPurchaseFragment = new PurchaseFragment()).commit();
    }

}
