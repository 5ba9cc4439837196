/*
 * Plays one IDetails item inside a fixed-ratio view that holds a video controller. openVideo
 * releases any previous media and tasks, runs access checks, and asks for confirmation when on a
 * mobile network. It then starts a VideoStreamTask. When that task succeeds, the stream URL is
 * opened, any saved position is restored, and for non-free items periodic session polling starts.
 * Stream failures and session poll results both go through handleCode, which releases playback,
 * shows a message and may offer a re-open or purchase action. The host supplies the TaskContext
 * through initialize and forwards its onPause, onResume and destroy calls.
 */
package com.garlavo.android.cntv.widget.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.MainActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.component.SessionPollTask;
import com.garlavo.android.cntv.component.VideoStreamTask;
import com.garlavo.android.cntv.component.WifiStateManager;
import com.garlavo.android.cntv.util.DialogUtil;
import com.garlavo.android.cntv.util.MediaHelper;
import com.garlavo.android.cntv.util.NLTrackingUtil;
import com.garlavo.android.cntv.util.ShareUtil;
import com.garlavo.android.cntv.widget.NLFixedRatioLayout;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;

public class CNTVVideoLayout extends NLFixedRatioLayout implements VideoStreamTask.Callback, SessionPollTask.Callback, MediaControl.OnFullScreenChangedListener, WifiStateManager.WifiStateChangedListener {

    private TaskContext mTaskContext;

    private CNTVVideoController mVideoController;

    private VideoStreamTask mStreamTask;

    private SessionPollTask mSessionPollTask;

    private IDetails mDetails;

    /**
     * Set only when onPause stops media that was playing, so onResume restarts playback it paused
     * itself and never overrides a pause the user made; openVideo clears it.
     */
    private boolean mPauseBySelf = false;

    /**
     * Position to seek to once the stream opens; any value of zero or below, including the default
     * -1, means play from the start.
     */
    private long mCurrentPosition = -1;

    public CNTVVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the controller and share panel children, so onFinishInflate
        // can look them up by id.
        LayoutInflater.from(context).inflate(R.layout.comp_video_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mVideoController = (CNTVVideoController) findViewById(R.id.controller);
        mVideoController.setOnFullScreenChangedListener(this);

        VideoController.ControlBar topCtrlBar = (VideoController.ControlBar) mVideoController.findViewById(R.id.m_top_bar_panel);
        // The top control bar is turned off only when the inflated controller actually contains
        // one.
        if (topCtrlBar != null) topCtrlBar.setSupported(false);

        findViewById(R.id.m_share_panel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does nothing until openVideo has stored an item.
                if (mDetails != null) ShareUtil.share(getContext(), mDetails);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is cleared again in onDetachedFromWindow, so network changes reach this
        // view only while it is attached.
        WifiStateManager.getInstance(getContext()).setOnWifiStatsChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WifiStateManager.getInstance(getContext()).setOnWifiStatsChangedListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        Context context = getContext();
        // Drawer locking applies only when hosted by MainActivity, but the window flag change
        // below casts the context to Activity unconditionally, so the view must live in an
        // Activity.
        if (context instanceof MainActivity) {
            ((MainActivity) context).lockDrawerLayout(fullScreen);
        }

        Window window = ((Activity) getContext()).getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onResume() {
        // Resumes only if nothing is playing and the pause came from onPause, e.g. a user pause
        // before backgrounding leaves mPauseBySelf false and playback stays paused.
        if (mVideoController != null && !mVideoController.isPlaying() && mPauseBySelf) {
            mPauseBySelf = false;
            mVideoController.resumeMedia();
        }
    }

    public void onPause() {
        if (mVideoController != null && mVideoController.isPlaying()) {
            mVideoController.pauseMedia();
            mPauseBySelf = true;
        }
    }

    public void initialize(TaskContext context) {
        mTaskContext = context;
    }

    public void openVideo(IDetails details) {
        openVideo(details, false);
    }

    public void openVideo(IDetails details, boolean force) {
        openVideo(details, force, -1);
    }

    public void openVideo(final IDetails details, final boolean force, final long position) {
        // Every open starts clean: the position is recorded, the old media is released and loading
        // is hidden. Both tasks are destroyed and nulled before the checks, so a rejected item
        // leaves nothing running.
        mPauseBySelf = false;
        mCurrentPosition = position;

        mDetails = details;
        mVideoController.releaseMedia();
        mVideoController.hideLoading();
        if (mStreamTask != null) mStreamTask.destroy();
        mStreamTask = null;
        if (mSessionPollTask != null) mSessionPollTask.destroy();
        mSessionPollTask = null;

        // When this returns false, checkPermission has already released the player with an
        // explanatory message.
        if (checkPermission(details)) {
            // On mobile data the stream is requested only after the positive button; cancelling
            // leaves the player released and idle.
            if (WifiStateManager.getInstance(getContext()).isMobileNetworkConnected()) {
                DialogUtil.showMessageDialog(getContext(),
                        getString(R.string.NETWORK_BY_MOBILE_ALERT),
                        getString(R.string.ALERT_DIALOG_BUTTON_OK),
                        getString(R.string.ALERT_DIALOG_BUTTON_CANCEL),
                        new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int type) {
                                dialogInterface.dismiss();
                                if (type == Dialog.BUTTON_POSITIVE) {
                                    mVideoController.showLoading();
                                    if (mStreamTask != null) mStreamTask.destroy();
                                    mStreamTask = new VideoStreamTask(getContext(), mTaskContext, details, force, CNTVVideoLayout.this);
                                    mStreamTask.execute();
                                }
                            }
                        });
            } else {
                mVideoController.showLoading();
                if (mStreamTask != null) mStreamTask.destroy();
                mStreamTask = new VideoStreamTask(getContext(), mTaskContext, details, force, CNTVVideoLayout.this);
                mStreamTask.execute();
            }
        }
    }

    public void refresh() {
        // Reopens with force false and position -1, so playback restarts from the beginning.
        if (mDetails != null) openVideo(mDetails);
    }

    public void releaseVideo() {
        releaseVideo(null);
    }

    /**
     * Stops session polling but leaves mStreamTask alone; destroy() additionally destroys the
     * stream task.
     */
    public void releaseVideo(String message) {
        mVideoController.releaseMedia();
        mVideoController.showMessage(message);

        if (mSessionPollTask != null) mSessionPollTask.destroy();
    }

    public void destroy() {
        if (mStreamTask != null) mStreamTask.destroy();
        releaseVideo();
    }

    /************************* Delegate Controller methods **************************/

    public boolean isFullScreen() {
        return mVideoController.isFullScreen();
    }

    public boolean isInPlaybackState() {
        return mVideoController.isInPlaybackState();
    }

    public boolean isLive() {
        return mVideoController.isLive();
    }

    public void seekTo(long position) {
        mVideoController.seekTo(position);
    }

    public void setFullScreen(boolean enter) {
        mVideoController.setFullScreen(enter);
    }

    public void setSupportFullScreenControls(boolean show) {
        mVideoController.setSupportFullScreenControls(show);
    }

    public void showLoading() {
        mVideoController.showLoading();
    }

    public void hideLoading() {
        mVideoController.hideLoading();
    }

    public long getCurrentPosition() {
        return mVideoController.getCurrentPosition();
    }

    /********************** WifiStateChangedListener & VideoStreamTask.Callback ***********************/

    @Override
    public void onNetworkStateChanged() {
        // Reacts only when the new state is a mobile connection. Playback pauses until the dialog
        // answer, then either resumes or is released.
        if (mVideoController != null && WifiStateManager.getInstance(getContext()).isMobileNetworkConnected()) {
            mVideoController.pauseMedia();

            DialogUtil.showMessageDialog(getContext(),
                    getString(R.string.NETWORK_BY_MOBILE_ALERT),
                    getString(R.string.ALERT_DIALOG_BUTTON_OK),
                    getString(R.string.ALERT_DIALOG_BUTTON_CANCEL),
                    new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int type) {
                            dialogInterface.dismiss();
                            if (type == Dialog.BUTTON_POSITIVE) {
                                mVideoController.resumeMedia();
                            } else {
                                mVideoController.releaseMedia();
                                mVideoController.hideLoading();
                            }
                        }
                    });
        }
    }

    @Override
    public void onTaskSuccess(String url) {
        // 2 = live stream, 1 = on-demand stream
        MediaRequest request = new MediaRequest(url, mDetails.isLive() ? 2 : 1);
        // Tracking is initialised with the request before openMedia so the analytics object handed
        // to the controller belongs to this stream.
        NLTracking.getInstance().initMediaRequest(request, NLTrackingUtil.getMediaTrackingParams(mDetails));
        mVideoController.setMediaAnalytics(NLTracking.getInstance().getMediaAnalytics());
        mVideoController.openMedia(request);

        // E.g. a kickout re-open with position 30000 seeks to 30000 right after opening. The field
        // is then reset to -1 so a later success without a new position starts from zero.
        if (mCurrentPosition > 0) {
            mVideoController.seekTo(mCurrentPosition);
            mCurrentPosition = -1;
        }

        // Only paid content is polled. Any previous poll task is destroyed first, so at most one
        // runs per layout.
        if (!mDetails.isFree()) {
            if (mSessionPollTask != null) mSessionPollTask.destroy();
            // The config value is in seconds and is scaled to milliseconds, e.g. "60" gives 60000;
            // a missing or non-numeric value makes parseInt throw.
            long interval = Integer.parseInt(ConfigManager.getValue("sessionPollInterval")) * 1000;
            mSessionPollTask = new SessionPollTask(mTaskContext, mDetails, this);
            mSessionPollTask.refresh(interval, true);
        }
    }

    @Override
    public void onTaskFailed(String httpCode, String code) {
        handleCode(httpCode, code);
    }

    /************************ SessionPollTask.Callback **************************/

    @Override
    public void onSessionResult(String responseCode, String responseTxt) {
        // The raw code is kept for classification in handleCode, while the text shown to the user
        // is built by MediaHelper from code and response text.
        handleCode(responseCode, MediaHelper.getMessage(getContext(), responseCode, responseTxt));
    }

    /***********************************************************************************/

    private boolean checkPermission(IDetails details) {
        // Checks run in order: missing item, missing program id (NewsVideo items are exempt),
        // login required for non-free items, then blocked. The first failure releases the player
        // with its message and stops.
        if (details == null) {
            releaseVideo(getString(R.string.VIDEO_NO_AVALIABLE_VIDEO));
            return false;
        }

        if (!(details instanceof NewsVideos.NewsVideo) && TextUtils.isEmpty(details.getProgramId())) {
            releaseVideo(getString(R.string.VIDEO_NO_AVALIABLE_VIDEO));
            return false;
        }

        if (!CustomData.getCurrentInstance().hasLogin() && !details.isFree()) {
            releaseVideo(getString(R.string.VIDEO_NEED_LOGIN));
            mVideoController.setAction(getString(R.string.VIDEO_EXTRA_BUTTON_LOGIN));
            return false;
        }

        // mDetails is the same object as details here, because openVideo assigns it before calling
        // this method.
        if (mDetails.isBlocked()) {
            // The denial message is formatted with the configured locServer value.
            releaseVideo(getString(R.string.VIDEO_PERMISSION_DENIED, ConfigManager.getValue("locServer")));
            return false;
        }

        return true;
    }

    private void handleCode(String responseCode, final String response) {
        // The position is read before releaseVideo discards the media, so a kickout re-open can
        // resume where playback stopped, e.g. 45000 ms.
        final long currentPosition = mVideoController.getCurrentPosition();

        releaseVideo(response);

        if (MediaHelper.isKickout(responseCode)) {
            DialogUtil.showDialog(getContext(), getString(R.string.VIDEO_ACCOUNT_KICKOUT),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-opens with force true and the captured position, which
                            // onTaskSuccess seeks to after the stream opens.
                            openVideo(mDetails, true, currentPosition);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else if (MediaHelper.isTrailExpired(responseCode) || MediaHelper.isGameTrailExpired(responseCode)) {
            // Expired and existing trial codes, for plain and game content, get the same purchase
            // action button plus an alert.
            mVideoController.setAction(getString(R.string.VIDEO_EXTRA_BUTTON_PURCHASE_PACKAGE));
            DialogUtil.showAlertDialog(getContext(), response);
        } else if (MediaHelper.isTrailExist(responseCode) || MediaHelper.isGameTrailExist(responseCode)) {
            mVideoController.setAction(getString(R.string.VIDEO_EXTRA_BUTTON_PURCHASE_PACKAGE));
            DialogUtil.showAlertDialog(getContext(), response);
        } else if (MediaHelper.isPpvCountZero(responseCode)) {
            // A zero pay-per-view count shows only the alert, with no action button. Codes
            // matching no branch just leave the released player showing the message.
            DialogUtil.showAlertDialog(getContext(), response);
        }
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    private String getString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }
}
