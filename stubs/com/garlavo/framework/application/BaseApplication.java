// Stand-in for the maker's SDK: com.garlavo.framework.application.BaseApplication, the app state the splash sets up.
package com.garlavo.framework.application;

import android.app.Application;
import android.os.Bundle;

import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfig;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Loads the bundled config into ConfigManager at start. The splash then adds the server config,
 * hands over the custom data and marks the app initialized.
 */
public abstract class BaseApplication extends Application {
    private static final String KEY_VALUES = "com.garlavo.framework.application.VALUES";
    private static final String KEY_CUSTOM_DATA = "com.garlavo.framework.application.CUSTOM_DATA";

    private boolean mInitialized;
    private Object mCustomData;

    /** The res/xml id of the bundled config. */
    protected abstract int getContainerConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        ContainerConfig config = new ContainerConfig();
        try {
            new ContainerConfigParser(this).parse(getContainerConfig(), config);
        } catch (Exception e) {
            throw new IllegalStateException("The bundled config cannot be read", e);
        }
        ConfigManager.load(config);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public Object getCustomData() {
        return mCustomData;
    }

    public void setCustomData(Object customData) {
        mCustomData = customData;
    }

    /** Saves the config values and the custom data (when Serializable) of an initialized app. */
    public void backup(Bundle outState) {
        if (mInitialized) {
            outState.putSerializable(KEY_VALUES, ConfigManager.getParams());
            if (mCustomData instanceof Serializable) {
                outState.putSerializable(KEY_CUSTOM_DATA, (Serializable) mCustomData);
            }
        }
    }

    /** After the process was recreated, brings back what backup saved. */
    @SuppressWarnings("unchecked")
    public void restoreIfNeeded(Bundle savedInstanceState) {
        if (!mInitialized && savedInstanceState != null && savedInstanceState.containsKey(KEY_VALUES)) {
            ConfigManager.putParams((HashMap<String, String>) savedInstanceState.getSerializable(KEY_VALUES));
            mCustomData = savedInstanceState.getSerializable(KEY_CUSTOM_DATA);
            mInitialized = true;
        }
    }
}
