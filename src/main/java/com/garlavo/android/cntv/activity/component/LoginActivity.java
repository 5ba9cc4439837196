/*
 * Hosts the login fragment in one container and starts out with a canceled result, so callers see
 * cancellation unless a later result replaces it. showLogin rebuilds the fragment from the
 * EXTRA_CODE_WEI_XIN code on the current intent, and onNewIntent swaps the intent in first so that
 * a newer code is used. showRegister opens RegisterActivity for a result, and a matching result
 * rebuilds the login fragment filled with the returned user name and password.
 */
package com.garlavo.android.cntv.activity.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.fragment.component.LoginFragment;

public class LoginActivity extends CntvBaseActivity implements LoginFragment.LoginActivitySupport {

    /**
     * Key that makeWeiXinIntent writes and showLogin reads; when the extra is absent, showLogin
     * passes null to LoginFragment.newInstance.
     */
    private static final String EXTRA_CODE_WEI_XIN = "LoginActivity.extra.weixin.code";

    private static final int REQUEST_REGISTER = 101;

    public static Intent makeWeiXinIntent(Context context, String code) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_CODE_WEI_XIN, code);
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        // Set before any fragment is shown so that leaving without a later setResult reports
        // RESULT_CANCELED (0), which PurchaseActivity treats as not logged in.
        setResult(Activity.RESULT_CANCELED);
        showLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 from the register screen rebuilds the fragment; any other result
        // leaves the current login fragment in place.
        if (requestCode == REQUEST_REGISTER && resultCode == 100) {
            final String userName = data.getStringExtra("userName");
            final String password = data.getStringExtra("password");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, LoginFragment.newInstance(userName, password))
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needed because showLogin reads getIntent(); without it the code from the first intent
        // would be shown again.
        setIntent(intent);
        showLogin();
    }

    @Override
    public void showRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    @Override
    public void showLogin() {
        final String code = getIntent().getStringExtra(EXTRA_CODE_WEI_XIN);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, LoginFragment.newInstance(code)).commit();
    }
}
