/*
 * Runs the splash screen's startup chain and then hands off to MainActivity. Each step in
 * handleMessage either does blocking work off the main thread (isMainThread false) or applies its
 * result on the main thread (isMainThread true), and it posts the next step only when it succeeds.
 * The order is: server config, version checks, ad image fetch, then custom data (players,
 * channels, optional deep-linked game, account). The chain ends in openMainActivity, which the ad
 * fetch callback can also reach. The upgrade dialogs share mPendingRunnable with
 * onUpgradeAppFailed, so startup can resume when an optional upgrade download fails.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CNTVBaseSplashActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.game.LinkGame;
import com.garlavo.android.cntv.bean.league.Players;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.component.DLAdvertisement;
import com.garlavo.android.cntv.fragment.component.UpgradeDialogFragment;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.ClientTimestampHelper;
import com.garlavo.android.cntv.util.DeepLinkUtil;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.DialogUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.parser.CommonConfigParser;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.File;

import org.w3c.dom.Element;

public class SplashActivity extends CNTVBaseSplashActivity implements ActivityCompat.OnRequestPermissionsResultCallback, UpgradeDialogFragment.Callback {
    /**
     * Each GET code runs its work off the main thread, and the matching SET code delivers that
     * result on the main thread.
     */
    private static final int MSG_GET_CONFIG = 1;
    private static final int MSG_SET_CONFIG = 2;
    private static final int MSG_GET_CUSTOM_DATA = 4;
    private static final int MSG_SET_CUSTOM_DATA = 5;
    private static final int MSG_GET_DL_IMAGE = 6;
    private static final int MSG_SET_DL_IMAGE = 7;

    private long mStartTime;
    /**
     * Value returned by getSplashTime; openMainActivity extends it when an ad image is ready.
     */
    private long mSplashTotalTime = 1000;

    /**
     * Set only after custom data has been delivered, so an earlier ad fetch callback cannot start
     * the hand-off too soon.
     */
    private boolean hasSetCustomData;
    private Handler mHandler;
    private DLAdvertisement mDLAdvertisement;
    /**
     * Delayed call to notifyInitialized; it is kept so that an ad that arrives later can cancel
     * it.
     */
    private Runnable mOpenMainRunnable;

    /**
     * Game fetched for a game deep link in getCustomData; it stays null when there is no such link
     * or the fetch fails.
     */
    private LinkGame mLinkGame;

    /**
     * Continuation of an optional upgrade, kept so that onUpgradeAppFailed can resume startup.
     */
    private Runnable mPendingRunnable;
    private int mVersionCode;

    @Override
    protected void onCreate() {
        super.onCreate();
        DeviceUtil.adjustOrientation(this);
        mStartTime = System.currentTimeMillis();
        mHandler = new Handler();
        // These values are stored in ConfigManager before any feed is requested.
        ConfigManager.putParam("deviceId", getDeviceId_2());
        ConfigManager.putParam("version", DeviceUtil.getAppVersionName(this));
        ClientTimestampHelper.update("clientTimestamp", "clientTimestampFrequency");
        mVersionCode = DeviceUtil.getAppVersionCode(this);
        setContentView(R.layout.main_splash);
        mDLAdvertisement = new DLAdvertisement(this, DeviceUtil.getSavePath());
        // The startup chain starts only from the permission result, under request code 100.
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE", "android.permission.READ_LOGS", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SET_DEBUG_APP", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS"}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not checked, so startup goes on even if permissions are denied.
        if (requestCode == 100) {
            sendEmptyMessage(MSG_GET_CONFIG, false);
        }
    }

    @Override
    protected void onDestroy() {
        mPendingRunnable = null;
        super.onDestroy();
    }

    @Override
    protected long getSplashTime() {
        return mSplashTotalTime;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that openHomeActivity forwards the new link's data rather
        // than the old.
        setIntent(intent);
        if (intent.getData() != null) {
            openHomeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the upgrade download fragment is showing under this tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
        if (fragment == null) {
            super.onBackPressed();
        }
    }


    @Override
    protected void openHomeActivity() {
        Intent deepLinkIntent = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        if (deepLinkIntent != null) {
            intent.setData(deepLinkIntent.getData());
        }
        // mLinkGame may be null; MainActivity gets the extra either way.
        intent.putExtra(Extras.key(K.EXTRA.DEEP_LINK_OBJ), mLinkGame);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg, boolean isMainThread) {
        if (!isMainThread) {
            switch (msg.what) {
                case MSG_GET_CONFIG:
                    sendMessage(MSG_SET_CONFIG, getConfig(), true);
                    break;
                case MSG_GET_CUSTOM_DATA:
                    sendMessage(MSG_SET_CUSTOM_DATA, getCustomData(), true);
                    break;
                case MSG_GET_DL_IMAGE:
                    sendMessage(MSG_SET_DL_IMAGE, getDlImage(), true);
                    break;
            }
        } else {
            // Results that arrive after the activity has started finishing are dropped, which ends
            // the chain.
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_SET_DL_IMAGE:
                        // getDlImage only starts the fetch, so this step moves straight on to
                        // custom data without waiting for the image.
                        setDlImage(new Runnable() {
                            @Override
                            public void run() {
                                sendMessage(MSG_GET_CUSTOM_DATA, null, false);
                            }
                        });
                        break;
                    case MSG_SET_CONFIG:
                        setConfig((CommonConfigParser.CommonConfig) msg.obj, new Runnable() {
                            @Override
                            public void run() {
                                checkUpgrade(new Runnable() {
                                    @Override
                                    public void run() {
                                            sendMessage(MSG_GET_DL_IMAGE, null, false);
                                    }
                                });
                            }
                        });
                        break;
                    case MSG_SET_CUSTOM_DATA:
                        setCustomData((CustomData) msg.obj, new Runnable() {
                            @Override
                            public void run() {
                                hasSetCustomData = true;
                                openMainActivity();
                            }
                        });
                        break;
                }
            }
        }
    }


    /**
     * Only the call made after custom data is set can go further. If the ad has arrived by then,
     * it is shown at once; otherwise the hand-off is delayed by 1 s, so a successful fetch can
     * still cancel the timer.
     */
    private void openMainActivity() {
        if (!hasSetCustomData) {
            return;
        }
        if (mDLAdvertisement.fetchingSuccess()) {
            mDLAdvertisement.showAdImage();
            if (mOpenMainRunnable != null) {
                mHandler.removeCallbacks(mOpenMainRunnable);
            }
            // Gives the ad 2 s on screen from now. For example, if 3500 ms have passed since
            // onCreate, the splash time becomes 5500 ms.
            mSplashTotalTime = System.currentTimeMillis() - mStartTime + 2000L;
            notifyInitialized();
        } else {
            mOpenMainRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyInitialized();
                }
            };
            mHandler.postDelayed(mOpenMainRunnable, 1000L);
        }
    }

    private void setDlImage(Runnable runnable) {
        runnable.run();
    }

    private Object getDlImage() {
        // The callback calls openMainActivity, which does nothing until custom data is set.
        mDLAdvertisement.getDlImage(getImageTaskContext(), new DLAdvertisement.AdImageFetchingCallback() {
            @Override
            public void onFetchingReturn() {
                openMainActivity();
            }
        });
        return null;
    }

    private CommonConfigParser.CommonConfig getConfig() {
        CommonConfigParser.CommonConfig config;
        try {
            config = new CommonConfigParser.CommonConfig();
            // One feed fills the common config and also carries the ad settings; any exception
            // turns the result into null.
            Element configFeedElement = CommonConfigParser.parse(ConfigManager.getValue("configFeedUrl"), getDeviceId_2(), config);
            mDLAdvertisement.parseConfig(configFeedElement);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    private void setConfig(CommonConfigParser.CommonConfig config, Runnable callback) {
        // A missing config or missing params shows the offline dialog, and the chain stops here.
        if (config == null || config.getParams() == null) {
            DialogUtil.showDialog(this, "", getString(R.string.APP_OFF_LINE_ERROR), getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        } else {
            notifyServerConfigLoaded(config.getParams());
            String valueString = ConfigManager.getValue("isValid");
            // The app is forced to upgrade when its version code is below isValid. For example,
            // version 40 with isValid "42" is forced; an unparsable value gives -1.
            if (!TextUtils.isEmpty(valueString) && mVersionCode < ParseUtil.parseInt(valueString, -1)) {
                String link = ConfigManager.getValue("upgradeLink");
                // With no upgrade link, only the message is shown and the callback is never run,
                // so startup stops.
                if (TextUtils.isEmpty(link)) {
                    DialogUtil.showDialog(SplashActivity.this, "", ConfigManager.getValue("invalidMessage"), getString(R.string.COMMON_DIALOG_BUTTON_OK));
                } else {
                    String title = ConfigManager.getValue("invalidTitle");
                    String message = ConfigManager.getValue("invalidMessage");
                    showUpgradeDialog(title, message, false, callback);
                }
            } else {
                // When there is an optional system alert, the callback is handed to the message
                // dialog instead of being run directly.
                String msg = ConfigManager.getValue("sysAlertMsg");
                if (!TextUtils.isEmpty(msg)) {
                    DialogUtil.showMessageDialog(SplashActivity.this, null, msg, getString(R.string.COMMON_DIALOG_BUTTON_OK), callback);
                } else {
                    callback.run();
                }
            }
        }
    }

    private void checkUpgrade(Runnable runnable) {
        String versionString = ConfigManager.getValue("proVersion");
        // An unparsable or missing proVersion gives -1, so the optional upgrade prompt is skipped.
        int proVersion = ParseUtil.parseInt(versionString, -1);
        if ((mVersionCode < proVersion)) {
            String title = ConfigManager.getValue("upgradeTitle");
            String message = ConfigManager.getValue("upgradeMessage");
            showUpgradeDialog(title, message, true, runnable);
        } else {
            runnable.run();
        }
    }

    private CustomData getCustomData() {
        CustomData customData = new CustomData();
        // Players come from a bundled asset; the channel feed below is required, so its failure
        // returns null and leads to the offline dialog.
        customData.setPlayers(Players.parseAssetsFile(this));
        try {
            String url = ConfigManager.getValue("channelListFeedUrl");
            customData.setChannels(CommonParser.parse(url, new Channels()));
        } catch (Exception e) {
            return null;
        }
        Intent intent = getIntent();
        if (DeepLinkUtil.isDeepLinkToGame(intent)) {
            // The game id from the deep link is put into the linkGameUrl template.
            String url = ConfigManager.getValue("linkGameUrl", null, new String[][]{{"gameId", DeepLinkUtil.parseDeepLinkId(intent)}});
            try {
                mLinkGame = CommonParser.parse(url, new LinkGame());
            } catch (Exception e) {
                //不影响进入主流程
            }
        }
        try {
            Account account = AccountHelper.checkLoginAndSubscription(SettingsUtil.getPassport(this));
            customData.setAccount(account);
        } catch (Exception e) {
            // A failed account check also discards all the data, which leads to the offline
            // dialog.
            customData = null;
        }
        return customData;
    }

    private void setCustomData(CustomData customData, Runnable callback) {
        if (customData == null) {
            DialogUtil.showDialog(this, "", getString(R.string.APP_OFF_LINE_ERROR), getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        } else {
            // The callback runs only after the data has been handed on, so openMainActivity sees
            // it set.
            notifyCustomDataCreated(customData);
            callback.run();
        }
    }

    /**
     * Shows a prompt that only its two buttons can dismiss. isCancelable true means an optional
     * upgrade, whose cancel continues startup; false means a forced upgrade, whose cancel closes
     * the activity.
     */
    private void showUpgradeDialog(String title, String message, final boolean isCancelable, final Runnable runnable) {
        DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (isCancelable) {
                        // Only an optional upgrade keeps its continuation, so that a failed
                        // download can still go on with startup.
                        mPendingRunnable = runnable;
                    }
                    // The download link is upgradeLink, a path separator, and then upgradeAPK with
                    // the current version name filled in.
                    String link = ConfigManager.getValue("upgradeLink") + File.separator +
                            ConfigManager.getValue("upgradeAPK", null, new String[][]{{"version", DeviceUtil.getAppVersionName(SplashActivity.this)}});
                    // The tag must match the one onBackPressed looks for.
                    UpgradeDialogFragment.newInstance(link).show(getSupportFragmentManager(), "UpgradeDialogFragment");
                } else {
                    if (isCancelable) {
                        runnable.run();
                    } else {
                        finish();
                    }
                }
            }
        };
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        // The message is read as HTML.
        alertBuilder.setMessage(Html.fromHtml(message));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getString(R.string.SPLASH_DIALOG_BUTTON_GET_IT_NOW), mClickListener);
        alertBuilder.setNegativeButton(getString(R.string.ALERT_DIALOG_BUTTON_CANCEL), mClickListener);
        alertBuilder.show();
    }

    @Override
    public void onUpgradeAppFailed(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getString(R.string.ALERT_DIALOG_BUTTON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // After a failed download, an optional upgrade resumes startup, while a forced
                // one, which has no pending runnable, closes the activity.
                if (mPendingRunnable != null) {
                    mPendingRunnable.run();
                } else {
                    finish();
                }
            }
        });
        alertBuilder.show();
    }
}
