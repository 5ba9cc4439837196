package com.garlavo.android.cntv.activity.component;

import android.os.Bundle;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.fragment.component.RegisterFragment;

/**
 * The registration screen opened from the login screen. RegisterFragment returns the new user
 * name and password as the result (code 100) and closes it.
 */
public class RegisterActivity extends CntvBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new RegisterFragment()).commit();
        }
    }
}
