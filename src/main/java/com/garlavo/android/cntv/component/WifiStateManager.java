/*
 * A single shared receiver that listens for connectivity broadcasts and counts how many activities
 * are currently started. The constructor registers it on the application context for
 * CONNECTIVITY_ACTION and adds lifecycle callbacks that raise the count on start and lower it on
 * stop. onReceive uses that count to show a toast only while some activity is visible. Only a
 * change to an available, connected network notifies the one registered listener; a disconnect
 * builds a message but sends no callback. isMobileNetworkConnected queries ConnectivityManager
 * directly and does not use the broadcast state.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.garlavo.android.cntv.R;

public class WifiStateManager extends BroadcastReceiver {

    public interface WifiStateChangedListener {

        void onNetworkStateChanged();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WifiStateManager sWifiStateManager;

    /**
     * Number of activities between onStart and onStop. For example, A starts (1), B starts (2),
     * then A stops (1): it stays above zero while one screen replaces another.
     */
    private int mActivityStarted;
    private final Context mApplicationContext;
    private WifiStateChangedListener mChangedListener;

    /**
     * Only the first call builds and registers the instance; later calls return it and ignore
     * their context argument.
     */
    public static WifiStateManager getInstance(Context context) {
        if (sWifiStateManager == null) {
            sWifiStateManager = new WifiStateManager(context);
        }
        return sWifiStateManager;
    }

    private WifiStateManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an activity. The cast below requires that this context is an Application.
        mApplicationContext = context.getApplicationContext();
        mApplicationContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Application app = (Application) mApplicationContext;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityStarted++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityStarted--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Holds one listener; a new call replaces the previous one and null removes it.
     */
    public void setOnWifiStatsChangedListener(WifiStateChangedListener listener) {
        mChangedListener = listener;
    }

    public boolean isMobileNetworkConnected() {
        ConnectivityManager conMan = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A mobile network that is still connecting counts as connected; a device with no mobile
        // network type gives null and therefore false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the broadcast carries no network info, nothing is shown and no listener is called.
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        String msg = null;
        if (netInfo != null) {
            if (netInfo.isAvailable() && netInfo.isConnected()) {
                // A null extra info is formatted as the text "null" by String.format.
                msg = String.format(mApplicationContext.getString(R.string.NETWORK_STATE_INFO), netInfo.getTypeName(), netInfo.getExtraInfo());
                if (mChangedListener != null) {
                    mChangedListener.onNetworkStateChanged();
                }
            } else {
                msg = context.getString(R.string.NETWORK_DISCONNECTED);
            }

            // The toast is skipped when no activity is started, such as when the app is in the
            // background.
            if (mActivityStarted > 0) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
