// Stand-in for the maker's SDK: com.garlavo.framework.activity.BaseSplashActivity, the start-up screen's flow.
package com.garlavo.framework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.garlavo.common.util.DeviceUtil;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.HashMap;

/**
 * The subclass does its steps through messages handled on a background thread or on the main
 * thread, hands the server config and its custom data to the application, and calls
 * notifyInitialized; once getSplashTime() ms have passed since the start, openHomeActivity() runs
 * and the splash finishes.
 */
public abstract class BaseSplashActivity extends FragmentActivity {
    private long mStartTime;
    private HandlerThread mThread;
    private Handler mBackgroundHandler;
    private Handler mMainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();
        mThread = new HandlerThread("splash");
        mThread.start();
        mBackgroundHandler = new Handler(mThread.getLooper(), new Dispatcher(false));
        mMainHandler = new Handler(Looper.getMainLooper(), new Dispatcher(true));
        onCreate();
    }

    /** Called from onCreate(Bundle): the subclass sets up its screen here. */
    protected void onCreate() {
    }

    @Override
    protected void onDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        super.onDestroy();
    }

    /** The least time the splash stays, in ms from its start; read when notifyInitialized runs. */
    protected long getSplashTime() {
        return 0;
    }

    /** Starts the next screen; the splash finishes afterwards. */
    protected abstract void openHomeActivity();

    /** Handles a message sent with sendMessage/sendEmptyMessage on the thread it was sent to. */
    public abstract void handleMessage(Message msg, boolean isMainThread);

    public void sendEmptyMessage(int what, boolean mainThread) {
        sendMessage(what, null, mainThread);
    }

    /** Sends what and obj (as msg.obj) to the main thread or to the background thread. */
    public void sendMessage(int what, Object obj, boolean mainThread) {
        Handler handler = mainThread ? mMainHandler : mBackgroundHandler;
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /** Merges the server config params into ConfigManager; they override bundled values. */
    public void notifyServerConfigLoaded(HashMap<String, String> params) {
        ConfigManager.putParams(params);
    }

    public void notifyCustomDataCreated(Object customData) {
        ((BaseApplication) getApplication()).setCustomData(customData);
    }

    /** Marks the app initialized, then opens the home screen when the splash time is over. */
    public void notifyInitialized() {
        ((BaseApplication) getApplication()).setInitialized(true);
        long delay = Math.max(0, getSplashTime() - (System.currentTimeMillis() - mStartTime));
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    openHomeActivity();
                    finish();
                }
            }
        }, delay);
    }

    public String getDeviceId_2() {
        return DeviceUtil.getDeviceId(this);
    }

    private final class Dispatcher implements Handler.Callback {
        private final boolean mMainThread;

        Dispatcher(boolean mainThread) {
            mMainThread = mainThread;
        }

        @Override
        public boolean handleMessage(Message msg) {
            BaseSplashActivity.this.handleMessage(msg, mMainThread);
            return true;
        }
    }
}
