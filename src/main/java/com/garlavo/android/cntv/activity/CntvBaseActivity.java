/*
 * Sets up common behaviour for the app's activities. On phones it locks the screen to portrait. It
 * creates a HisensePageTracker in onCreate and calls trackStart on it, then calls trackend in
 * onDestroy. It reports each resume and pause to the Umeng MobclickAgent. Subclasses share one
 * lazily created LayoutInflater through getInflater.
 */
package com.garlavo.android.cntv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.garlavo.android.cntv.tracker.HisensePageTracker;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.framework.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class CntvBaseActivity extends BaseActivity {

    /**
     * Public so subclasses and callers can log events; it is set once in onCreate and stays
     * non-null afterwards.
     */
    public HisensePageTracker mAnalyticsTracker;

    private LayoutInflater mLayoutInflater;

    /**
     * Created on the first call and cached, so loops that inflate many rows reuse one inflater.
     */
    protected LayoutInflater getInflater(){
        if(mLayoutInflater == null){
            mLayoutInflater = LayoutInflater.from(this);
        }
        return mLayoutInflater;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only phones are forced to portrait; other devices keep whatever orientation the manifest
        // or system gives them.
        if(DeviceUtil.isPhone(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The null check means a tracker that already exists is reused and trackStart is not
        // called again.
        if (mAnalyticsTracker == null) {
            mAnalyticsTracker = new HisensePageTracker(this);
            if(mAnalyticsTracker != null){
                mAnalyticsTracker.trackStart(this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mAnalyticsTracker != null){
            mAnalyticsTracker.trackend(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
