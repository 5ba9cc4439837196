package com.garlavo.android.cntv.activity.component;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.garlavo.android.cntv.R;

/**
 * implemented Button in the title bar at main activity.
 *
 *
 */
public class MainTitleBarMenu {

    public Button mMenuButton;
    private View menuButton;

    /**
     * Set by backupVisibility; stays -1 until it first runs.
     */
    private int mMenuButtonStatusOld = -1;

    public MainTitleBarMenu(Activity activity) {
        // May be null when the layout lacks this id; hide and restoreVisibility then do nothing.
        menuButton = activity.findViewById(R.id.main_title_bar_menu);
    }

    /**
     * backup the menu's visibility
     */
    public void backupVisibility() {
        if (menuButton != null) {
            mMenuButtonStatusOld = menuButton.getVisibility();
        }
    }

    /**
     * restore the menu's visibility
     */
    public void restoreVisibility() {
        if (menuButton != null) {
            menuButton.setVisibility(mMenuButtonStatusOld);
        }
    }

    /**
     * hidden the menu button
     */
    public void hide() {
        if (menuButton != null) {
            menuButton.setVisibility(View.GONE);
        }
    }
}
