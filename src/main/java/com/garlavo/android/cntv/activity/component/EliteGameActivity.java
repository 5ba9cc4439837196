/*
 * Looks up the configured page by its key, titles the app bar with the page's name and puts the
 * page's fragment, built from the intent extras, into the fragment container.
 */
package com.garlavo.android.cntv.activity.component;

import android.os.Bundle;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.widget.DetailsAppBar;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

/**
 * The elite game screen: shows the fragment of the configured page "GameElitePage".
 */
public class EliteGameActivity extends CntvBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_page);
        Page page = ConfigManager.getPage("GameElitePage");
        // Skipped on recreation because the fragment manager restores the old fragment itself. If
        // the page is not configured, the screen stays empty.
        if (page != null && savedInstanceState == null) {
            ((DetailsAppBar) findViewById(R.id.details_app_bar)).setTitle(page.getName());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, page.createFragment(getIntent().getExtras())).commit();
        }
    }
}
