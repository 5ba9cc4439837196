/*
 * Base splash screen that owns an ImageTaskContext, drives it through the activity lifecycle and
 * reports resume and pause to the Umeng analytics agent. Subclasses reach the shared context
 * through getImageTaskContext.
 */
package com.garlavo.android.cntv.activity;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.activity.BaseSplashActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The base splash activity
 */
public abstract class CNTVBaseSplashActivity extends BaseSplashActivity {


    private ImageTaskContext mImageTaskContext;

    /**
     * Runs in the framework's no-argument onCreate hook. The image context is created here, so
     * getImageTaskContext returns null before this runs; HTTP cookies are also cleared, passing
     * false.
     */
    @Override
    protected void onCreate() {
        mImageTaskContext = new ImageTaskContext();
        mImageTaskContext.create();
        HttpDataService.clearCookies(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mImageTaskContext.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mImageTaskContext.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageTaskContext.destroy();
    }

    public final ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }
}
