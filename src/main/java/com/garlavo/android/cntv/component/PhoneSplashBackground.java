/*
 * Phone variant of the splash background, which always shows the one phone splash drawable and
 * ignores the orientation it is given.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;

import com.garlavo.android.cntv.R;

class PhoneSplashBackground extends SplashBackground {

    public PhoneSplashBackground(Activity activity) {
        super(activity);
    }

    @Override
    public void setBackgroundByOrientation(int orientation) {
        int resid;
        resid = R.drawable.splash_phone;
        setSplashBackgroundResource(resid);
    }
}
