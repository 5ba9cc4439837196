package com.garlavo.android.cntv.application;

import android.content.Context;

import com.garlavo.android.cntv.R;
import com.garlavo.framework.application.BaseApplication;

/**
 * The app's Application. Its bundled config is res/xml/m_configuration.xml; the CustomData the
 * splash creates is held (and saved with the activity state) by BaseApplication.
 */
public class CntvApplication extends BaseApplication {

    /** The res/xml id of the bundled container config. */
    public static int getDefaultConfig(Context context) {
        return R.xml.m_configuration;
    }

    @Override
    protected int getContainerConfig() {
        return getDefaultConfig(this);
    }
}
