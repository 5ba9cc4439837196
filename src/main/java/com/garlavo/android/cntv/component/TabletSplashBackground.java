/*
 * Tablet variant of the splash background: it first tries the large tablet drawable for the
 * orientation and, if setting that fails, falls back to the smaller generic splash drawable.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.garlavo.android.cntv.R;

class TabletSplashBackground extends SplashBackground {

    public TabletSplashBackground(Activity activity) {
        super(activity);
    }

    @Override
    public void setBackgroundByOrientation(int orientation) {
        // loadSmallBackground runs only when loadLargeBackground reports failure, and its own
        // result is ignored.
        if (!loadLargeBackground(orientation)) {
            loadSmallBackground(orientation);
        }
    }

    private boolean loadLargeBackground(int orientation) {
        Log.d(TAG, "load Large Background for Splash");
        int resid;
        resid = R.drawable.splash_tablet;
        // Any orientation other than portrait, landscape or undefined alike, keeps the
        // non-portrait drawable.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {  //is in Portrait
            resid = R.drawable.splash_tablet_port;
        }
        return setSplashBackgroundResource(resid);
    }

    private boolean loadSmallBackground(int orientation) {
        Log.d(TAG, "load Small Background for Splash");
        int resid;
        resid = R.drawable.splash;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {  //is in Portrait
            resid = R.drawable.splash_port;
        }
        return setSplashBackgroundResource(resid);
    }
}
