/*
 * Entry point that decides on each launch whether to rerun the splash or go straight into the
 * running app, forwards any data URI, and finishes itself at once.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.framework.application.BaseApplication;

public class LaunchDispatcherActivity extends FragmentActivity{

    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private final static long DISPATCHER_TIME = 5 * 60 * 1000;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        dispatchLaunch();
        finish();
    }

    private void dispatchLaunch(){
        Intent sourceIntent = getIntent();
        Intent targetIntent = new Intent();
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(sourceIntent.getData() != null){
            targetIntent.setData(sourceIntent.getData());
        }

        long diff = SettingsUtil.getDispatcherTime(this);
        BaseApplication app = (BaseApplication)getApplication();
        // The splash runs when the application is not initialized, no CustomData instance exists,
        // or the stored dispatcher time exceeds 300000, and that time is then reset. Otherwise a
        // data URI goes to SplashLinkActivity and a plain launch to MainActivity.
        if(!app.isInitialized() || CustomData.getCurrentInstance() == null || diff > DISPATCHER_TIME){
            //启动页
            SettingsUtil.resetDispatcherTime(this);
            targetIntent.setClass(this, SplashActivity.class);
        }else{
            //已经启动
            if(sourceIntent.getData() != null){
                //DeepLink
                targetIntent.setClass(this, SplashLinkActivity.class);
            }else{
                targetIntent.setClass(this, MainActivity.class);
            }
        }
        startActivity(targetIntent);
    }
}
