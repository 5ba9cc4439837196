/*
 * Sets the splash ImageView's drawable for the device type and screen orientation. createInstance
 * picks the phone or tablet subclass, and callers then use setBackgroundByOrientation(). That
 * method reads the current orientation and passes it to the subclass, which loads its drawable
 * through setSplashBackgroundResource.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import com.garlavo.android.cntv.R;

public abstract class SplashBackground {
    protected static final String TAG = "SplashBackground";

    /**
     * isPhone true gives the phone variant and false the tablet one.
     */
    public static SplashBackground createInstance(boolean isPhone, Activity activity) {
        SplashBackground instance;
        if (isPhone) {
            instance = new PhoneSplashBackground(activity);
        } else {
            instance = new TabletSplashBackground(activity);
        }
        return instance;
    }

    private ImageView mSplashBg;
    private final Activity activity;

    protected SplashBackground(Activity activity) {
        // The view is looked up once, at construction, so the activity's layout must already be
        // set by then.
        mSplashBg = (ImageView) activity.findViewById(R.id.main_splash_image);
        this.activity = activity;
        Log.d(TAG, "SplashBackground onCreate");
    }

    public void setBackgroundByOrientation() {
        int orientation = this.activity.getResources().getConfiguration().orientation;
        setBackgroundByOrientation(orientation);
    }

    public abstract void setBackgroundByOrientation(int orientation);

    /**
     * Returns false when setting the image throws any Throwable, errors such as OutOfMemoryError
     * included, so a subclass can try a fallback.
     */
    protected boolean setSplashBackgroundResource(int resid) {
        boolean result = false;
        try {
            mSplashBg.setImageResource(resid);
            result = true;
        } catch (Throwable ignore) {

        }
        return result;
    }
}
