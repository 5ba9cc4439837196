/*
 * Turns a VideoRequest into playback on a video view and its controller. openVideo weighs league
 * blocking, free versus paid and login state, then runs a VideoStreamTask that fetches the stream
 * in the background and either opens media or routes the response code through checkResponeResult.
 * For paid streams, a CheckUserSessionPollTask repeats every sessionPollInterval seconds and sends
 * its codes through the same handler, so a kickout or trial change during playback releases the
 * video and shows a dialog. An EdlTask loads timeline marks alongside, and all tasks share
 * mTaskContext. The holder also reacts to full-screen and decoder changes from the controller.
 */
package com.garlavo.android.cntv.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.Edls;
import com.garlavo.android.cntv.bean.Edls.Edl;
import com.garlavo.android.cntv.bean.account.CheckUserResult;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.game.Team;
import com.garlavo.android.cntv.bean.video.Video;
import com.garlavo.android.cntv.bean.video.VideoRequest;
import com.garlavo.android.cntv.component.purchase.PurchaseActivity;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.tracker.GoogleAnalyticsTracker.GoogleVideoTrackParams;
import com.garlavo.android.cntv.tracker.GoogleAnalyticsTracker.GoogleVideoTrackParams.Type;
import com.garlavo.android.cntv.tracker.HisensePageTracker;
import com.garlavo.android.cntv.tracker.QoSParamsFactory;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.BroadcastHelper;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.EdlHelper;
import com.garlavo.android.cntv.util.MediaHelper;
import com.garlavo.android.cntv.util.PivotHash;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.HisenseVideoView;
import com.garlavo.android.cntv.widget.player.HisenseVideoController;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonControlBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the controller's decoder-change and full-screen listener, but the constructor registers
 * both callbacks only when a controller is given.
 */
public class HisenseVideoHolder implements HisenseVideoController.OnVideoProviderchanged, MediaControl.OnFullScreenChangedListener {
    /**
     * Day-only date format used in analytics labels, both for reformatted game dates and for
     * program release dates.
     */
    private static final String QOS_GAME_DATE_FORMAT = "yyyy-MM-dd";

    private Activity mContext;
    private HisenseVideoController mController;
    private HisenseVideoView mVideoView;
    private VideoRequest mRequest;
    private CustomData mCd;
    private BroadcastHelper mBroadcastHelper;
    private boolean mIsReleaseCompletely;
    /**
     * Read by EdlTask.refreshable on every cycle, so changing it after a refreshing task has
     * started also decides whether that task keeps repeating.
     */
    private boolean mIsEdlRefreshble;
    /**
     * Poll interval in seconds, parsed from config in the constructor and multiplied by 1000 for
     * task refreshes; for example 60 becomes 60000 ms. It stays 0 when no controller was given.
     */
    private int mSsessionPollInterval;

    private VideoStreamTask mStreamTask;
    private TaskContext mTaskContext;
    private EdlTask mEdlTask;
    private OnEdlLoadingListener mEdlLoadingListener;
    /**
     * When true, the loading logo and bottom bar are resized on each full-screen change; the
     * Fragment constructor always passes false.
     */
    private boolean mLoadingViewChangable;
    private CheckUserSessionPollTask mCheckUserSessionPollTask;

    /**
     * Uses the fragment's current activity as the context, so the fragment must be attached; size
     * adaptation is turned off.
     */
    public HisenseVideoHolder(HisenseVideoView videoView,
                              HisenseVideoController controller,
                              TaskContext context,
                              Fragment fragment) {
        this(videoView, controller, context, fragment.getActivity(), false);
    }

    /**
     * Controller setup runs only for a non-null controller; without one, the broadcast helper, the
     * callbacks and the poll interval are all left unset.
     */
    public HisenseVideoHolder(HisenseVideoView videoView,
                              HisenseVideoController controller,
                              TaskContext context,
                              Activity activity,
                              boolean sizeChangable) {
        mContext = activity;
        mTaskContext = context;
        mVideoView = videoView;
        mController = controller;
        mCd = CustomData.getCurrentInstance();
        mLoadingViewChangable = sizeChangable;
        if (mController != null) {
            // Seeds the decoder preference from the user's saved provider choice, so the first
            // openMedia already uses it.
            MediaStrategy st = mController.getMediaStrategy();
            st.preferredDecoder = mController.getUserSelectedProvider();
            mController.setMediaStrategy(st);

            mBroadcastHelper = new BroadcastHelper(mContext);

            mController.setOnVideoProviderChanged(this);
            // Integer.parseInt throws NumberFormatException if the config value is missing or not
            // numeric.
            mSsessionPollInterval = Integer.parseInt(ConfigManager.getValue("sessionPollInterval"));

            mController.setOnFullScreenChangedListener(this);

            // Syncs the gesture set with the mode the controller is already in, because
            // onFullScreenChanged fires only on later changes.
            changeGestureScrollHorizontalSeek(mController.isFullScreen());
        }
        if (mLoadingViewChangable) {
            // Starts with the small, non-full-screen sizes; onFullScreenChanged switches them
            // afterwards.
            changeLoadingViewSize(false);
            changeSideControllerBarHeight(false);
        }
    }

    /**
     * Uses the tablet bar height in full screen and the small sidebar height otherwise. It casts
     * the bar's layout params to FrameLayout.LayoutParams, so the bar must sit directly in a
     * FrameLayout.
     */
    private void changeSideControllerBarHeight(boolean fullScreen) {
        CommonControlBar commonControlBar = (CommonControlBar) mController.findViewById(R.id.m_bottom_bar_panel);
        if (commonControlBar != null && mContext != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commonControlBar.getLayoutParams();
            layoutParams.height = fullScreen ? mContext.getResources().getDimensionPixelSize(R.dimen.m_common_bar_panel_height_tablet)
                    : mContext.getResources().getDimensionPixelSize(R.dimen.player_sidebar_controller_height_small);
            commonControlBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Public entry is never forced; only account changes and the kickout dialog reopen with force.
     */
    public void openVideo(VideoRequest r) {
        openVideo(r, false);
    }

    /**
     * Only frees the controller's image downloads; tasks, the session poll and media are left to
     * releaseVideo.
     */
    public void destroy() {
        if (mController != null) {
            mController.destroyImageDownloadManager();
        }
    }

    public boolean isFullscreen() {
        return mController != null && mController.isFullScreen();
    }

    public void exitFullscreen() {
        if (mController != null) {
            mController.setFullScreen(false);
        }
    }

    /**
     * Resizes the loading logo only on non-phone devices, choosing the full-size or small width
     * and height pair.
     */
    private void changeLoadingViewSize(boolean fullScreen) {
        if (mContext == null || mController == null || DeviceUtil.isPhone(mContext)) {
            return;
        }

        mController.setLoadingViewSize(fullScreen ? mContext.getResources().getDimensionPixelSize(R.dimen.player_logo_width)
                        : mContext.getResources().getDimensionPixelSize(R.dimen.player_logo_width_small),
                fullScreen ? mContext.getResources().getDimensionPixelSize(R.dimen.player_logo_height)
                        : mContext.getResources().getDimensionPixelSize(R.dimen.player_logo_height_small));
    }

    public void setEdlLoadingListener(OnEdlLoadingListener listener) {
        mEdlLoadingListener = listener;
    }

    public void setmReleaseCompletely(boolean completely) {
        mIsReleaseCompletely = completely;
    }

    public void setEdlRefreshble(boolean refreshble) {
        mIsEdlRefreshble = refreshble;
    }

    public void releaseVideo() {
        releaseVideo(null);
    }

    /**
     * Stops the pending stream fetch and the session poll before releasing media, so a late task
     * result cannot reopen the stream or raise a kickout. It then clears timeline marks and shows
     * msg only if it is non-null.
     */
    public void releaseVideo(String msg) {
        if (mStreamTask != null) {
            mStreamTask.destroy();
            mStreamTask = null;
        }

        endCheckUserSessionPoll();

        if (mVideoView != null) {
            if (mIsReleaseCompletely) {
                mController.releaseMedia();
            } else {
                mController.releaseMedia();
            }
        }

        if (mController != null) {
            mController.setMarks(null);
        }

        if (msg != null) {
            mController.showMessage(msg);
        }
    }

    /**
     * Reopens the last request with force=true on every account state change. It needs
     * mBroadcastHelper, which exists only when a controller was given and until
     * unregisterAccountChangedReceiver clears it.
     */
    public void registerAccountChangedReceiver() {
        mBroadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openVideo(mRequest, true);
            }
        }, new IntentFilter(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
    }

    public void unregisterAccountChangedReceiver() {
        if (mBroadcastHelper != null) {
            mBroadcastHelper.destroy();
            mBroadcastHelper = null;
        }
    }

    /**
     * mRequest is stored before any check, so an account change reopens even a blocked or rejected
     * request.
     */
    private void openVideo(VideoRequest r, boolean force) {
        mRequest = r;

        Button btnLogin = (Button) mController.findViewById(R.id.m_tips_login_btn);
        View cntvView = mController.findViewById(R.id.overlay_logo);

        // Selection analytics are sent only when the context is a CntvBaseActivity with a tracker
        // and the request carries a details object.
        if (mContext instanceof CntvBaseActivity) {
            HisensePageTracker tracker = ((CntvBaseActivity)mContext).mAnalyticsTracker;
            if( tracker != null && r != null && r.getObject() != null) {
                tracker.trackEvent(AnalyticsUtil.getDetailsSelectEvent(r.getObject()));
            }
        }

        // Any previous EDL task is destroyed on each open, so marks from an earlier video cannot
        // land on this one.
        if (mEdlTask != null) {
            mEdlTask.destroy();
            mEdlTask = null;
        }
        if (r != null) {
            final String edlFilePath = r.getEdlPath();
            if (!TextUtils.isEmpty(edlFilePath)) {
                final SparseIntArray icons = EdlHelper.getIcons(r.getPlayerId());
                mEdlTask = new EdlTask(edlFilePath, icons);
                // In refresh mode the EDL feed is reloaded every poll interval in milliseconds;
                // otherwise it loads once.
                if (mIsEdlRefreshble)
                    mEdlTask.refresh(mSsessionPollInterval * 1000, true);
                else
                    mEdlTask.execute();
            }
            // Blocking applies only when isBlockHighlight is true and the league id is in the
            // comma-separated blockLeagues list; for example "12,40" with league "40" blocks. The
            // method then shows the denied text with locServer and returns before any stream
            // fetch, though the EDL task has already started.
            boolean isBlock = ParseUtil.parseBoolean(ConfigManager.getValue("isBlockHighlight"));
            if (r.getObject() != null) {
                String LeagueIds = ConfigManager.getValue("blockLeagues");
                if (LeagueIds != null) {
                    String[] LeaguesName = LeagueIds.split(",");
                    for (String id : LeaguesName) {
                        if (id.equals(r.getObject().getLeagueId()) && isBlock) {
                            TextView lable = (TextView) mController.findViewById(R.id.m_message_text);
                            if (lable != null) {
                                String ending = ConfigManager.getValue("locServer");
                                lable.setText(mContext.getResources().getString(R.string.VIDEO_PERMISSION_DENIED, ending));
                            }
                            return;
                        }
                    }
                }
            }
        }

        // A null request or empty id stops playback with the no-video message. Free requests fetch
        // straight away, and paid ones need a login first.
        if (r == null || TextUtils.isEmpty(r.getId())) {
            releaseVideo(getString(R.string.VIDEO_NO_AVALIABLE_VIDEO));
        } else if (r.isFree()) {
            if (btnLogin != null) {
                btnLogin.setVisibility(View.GONE);
            }
            if (cntvView != null) {
                cntvView.setVisibility(View.GONE);
            }

            // Destroys any pending fetch and session poll, but current media and marks stay until
            // the new stream opens.
            if (mStreamTask != null) {
                mStreamTask.destroy();
            }
            endCheckUserSessionPoll();
            mStreamTask = new VideoStreamTask(r, force);
            mStreamTask.execute();
        } else {
            // Paid content without login: playback stops, and the tips button becomes a login
            // button that opens LoginActivity with CLEAR_TOP. The click handler casts the context
            // to CntvBaseActivity for tracking.
            if (!mCd.hasLogin()) {
                releaseVideo(getString(R.string.VIDEO_NEED_LOGIN));
                if (cntvView != null) {
                    cntvView.setVisibility(View.VISIBLE);
                }
                if (btnLogin != null) {
                    btnLogin.setVisibility(View.VISIBLE);
                    btnLogin.setText(mContext.getResources().getString(R.string.VIDEO_EXTRA_BUTTON_LOGIN));
                    btnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                            if (((CntvBaseActivity) mContext).mAnalyticsTracker != null) {
                                ((CntvBaseActivity) mContext).mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent("Log in"));
                            }
                        }
                    });
                }
            } else {
                if (btnLogin != null) {
                    btnLogin.setVisibility(View.GONE);
                }
                if (cntvView != null) {
                    cntvView.setVisibility(View.GONE);
                }
                // The logged-in paid path releases current media and clears marks before fetching.
                // The free path only stops the pending fetch and the session poll, then fetches.
                releaseVideo(null);
                if (r != null) {
                    mStreamTask = new VideoStreamTask(r, force);
                    mStreamTask.execute();
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and each branch releases the video. Kickout releases and then
     * asks whether to reopen. An expired trial uses a local message, while an existing trial shows
     * the server's message. A zero PPV count uses a local message. Any other code falls back to
     * the server message, or to the generic error when the server message is empty.
     */
    private void checkResponeResult(String responseCode, String responseMessage, VideoRequest videoRequest) {

        if (MediaHelper.isKickout(responseCode)) {

            releaseVideo(getString(R.string.VIDEO_ACCOUNT_TIMEOUT));
            showKickoutDialog(videoRequest);

        } else if (MediaHelper.isTrailExpired(responseCode) || MediaHelper.isGameTrailExpired(responseCode)) {

            processTrialUser(getString(R.string.VIDEO_ACCOUNT_TRAIL_EXPIRED));

        } else if (MediaHelper.isTrailExist(responseCode) || MediaHelper.isGameTrailExist(responseCode)) {

            processTrialUser(responseMessage);

        } else if (MediaHelper.isPpvCountZero(responseCode)) {

            releaseVideo(getString(R.string.VIDEO_ACCOUNT_PPV_COUNT_ZERO));
            showInfoMessageDialog(R.string.VIDEO_ACCOUNT_PPV_COUNT_ZERO);

        } else if (!TextUtils.isEmpty(responseMessage)) {

            releaseVideo(responseMessage);

        } else {

            releaseVideo(getString(R.string.VIDEO_ERROR_MESSAGE));

        }
    }

    /**
     * Reuses the login button as a purchase-package button, and shows msg both in the player and
     * in an alert.
     */
    private void processTrialUser(String msg) {
        releaseVideo(msg);
        final Button btnTrial = (Button) mController.findViewById(R.id.m_tips_login_btn);
        if (btnTrial != null) {
            btnTrial.setVisibility(View.VISIBLE);
            btnTrial.setText(mContext.getResources().getString(R.string.VIDEO_EXTRA_BUTTON_PURCHASE_PACKAGE));
            btnTrial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPurchaseService();
                }
            });
        }
        showInfoMessageDialog(msg);
    }

    /**
     * Casts the context to CntvBaseActivity for tracking, so this holder must live in one.
     */
    private void gotoPurchaseService() {
        mContext.startActivity(new Intent(mContext, PurchaseActivity.class));
        if (((CntvBaseActivity) mContext).mAnalyticsTracker != null) {
            ((CntvBaseActivity) mContext).mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent("Purchase"));
        }
    }

    /**
     * An existing poll task is reused with the request it was built with; VideoStreamTask ends the
     * poll first so that a fresh task targets the new request.
     */
    private void startCheckUserSessionPoll(VideoRequest r) {
        if (mCheckUserSessionPollTask == null) {
            mCheckUserSessionPollTask = new CheckUserSessionPollTask(r);
        }

        long interval = mSsessionPollInterval * 1000;
        // For example, an interval of 30 seconds polls every 30000 ms.
        mCheckUserSessionPollTask.refresh(interval, true);
    }

    /**
     * Destroying and nulling the task lets the next start build a new one.
     */
    private void endCheckUserSessionPoll() {
        if (mCheckUserSessionPollTask != null) {
            mCheckUserSessionPollTask.destroy();
            mCheckUserSessionPollTask = null;
        }
    }

    /**
     * Each button is added only when its listener is non-null, so the info dialogs, which pass no
     * negative listener, show only OK.
     */
    private void showDialog(String msg, int icon, int title, DialogInterface.OnClickListener ncb, DialogInterface.OnClickListener pcb) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        dlg.setIcon(icon);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        if (ncb != null) {
            dlg.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_CANCEL, ncb);
        }
        if (pcb != null) {
            dlg.setPositiveButton(R.string.ALERT_DIALOG_BUTTON_OK, pcb);
        }
        dlg.show();
    }

    /**
     * Cancel keeps the stream stopped and clears the account's checked league. OK reopens the same
     * request with force=true, which VideoStreamTask passes to AccountHelper.getVideo.
     */
    private void showKickoutDialog(final VideoRequest r) {
        showDialog(getString(R.string.VIDEO_ACCOUNT_KICKOUT), android.R.drawable.ic_dialog_info, R.string.ALERT_DIALOG_TITLE_ALERT,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseVideo(getString(R.string.VIDEO_ACCOUNT_TIMEOUT));
                        if (mCd.getAccount() != null) {
                            mCd.getAccount().setCheckedLeague(null);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openVideo(r, true);
                    }
                });
    }

    /**
     * The OK handler is empty, so the button only dismisses the dialog.
     */
    private void showInfoMessageDialog(String msg) {
        showDialog(msg, android.R.drawable.ic_dialog_info, R.string.ALERT_DIALOG_TITLE_ALERT,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    private void showInfoMessageDialog(int msg) {
        showDialog(getString(msg), android.R.drawable.ic_dialog_info, R.string.ALERT_DIALOG_TITLE_ALERT,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Cuts a timestamp down to its day; for example "2014-03-05T19:30:00.0" becomes "2014-03-05".
     * If parsing fails, the input string is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatGameDate(String orgDate) {
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.S";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date d = null;
        try {
            d = sdf.parse(orgDate);
            SimpleDateFormat formatDate = new SimpleDateFormat(QOS_GAME_DATE_FORMAT);
            return formatDate.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return orgDate;
    }

    /**
     * Loads the edit-decision list for the request and shows it as icons and marks on the
     * controller's timeline.
     */
    private class EdlTask extends Task<Edl[]> {
        private final String mFeed;
        private final SparseIntArray mIcons;

        public EdlTask(String edlPath, SparseIntArray icons) {
            super(mTaskContext);
            // The feed URL comes from the edlFeedUrl config template, filled with the request's
            // edlPath.
            mFeed = ConfigManager.getValue("edlFeedUrl", null, new String[][]{{"edlPath", edlPath}});
            mIcons = icons;
        }

        @Override
        protected boolean refreshable(Edl[] result, TaskError e) {
            return mIsEdlRefreshble;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            if (mEdlLoadingListener != null) {
                mEdlLoadingListener.onEdlStartLoading();
            }
            return true;
        }

        /**
         * Returns null when parsing yields nothing, when validation rejects the list, or when the
         * list is empty; onPostExecute then passes null marks to the controller.
         */
        @Override
        protected Edl[] doInBackground() throws NotFoundException, ConnectionException, ParserException {
            Edls edls = CommonParser.parse(mFeed, new Edls());
            if (edls != null) {
                edls = edls.validate();
                if (edls != null) {
                    Edl[] es = edls.getEdls().toArray(new Edl[0]);
                    if (es != null && es.length > 0) {
                        return es;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onError(TaskError e, boolean refresh) {
            if (mEdlLoadingListener != null) {
                mEdlLoadingListener.onEdlFailedLoading(e);
            }
        }

        /**
         * Icons are set before marks so that the marks can use them. The listener hears the end
         * only when a controller exists.
         */
        @Override
        protected void onPostExecute(Edl[] result, boolean refresh) {
            if (mController != null) {
                mController.setIcons(mIcons);
                mController.setMarks(result);
                if (mEdlLoadingListener != null) {
                    mEdlLoadingListener.onEdlEndLoading(result);
                }
            }
        }
    }

    /**
     * Lets a screen follow EDL loading, for example to show progress; every callback runs only if
     * a listener is set.
     */
    public static interface OnEdlLoadingListener {
        public void onEdlStartLoading();

        public void onEdlEndLoading(Edl[] edls);

        public void onEdlFailedLoading(TaskError e);
    }

    /**
     * Keeps the current request and position, releases the media, switches the preferred decoder
     * and reopens the same request at that position. The seek runs even when there was no request
     * to reopen.
     */
    @Override
    public void onVideoProviderChanged(int providerId) {
        MediaRequest mediaRequest = mController.getMediaRequest();
        long position = mController.getCurrentPosition();
        mController.releaseMedia();
        MediaStrategy st = mController.getMediaStrategy();
        st.preferredDecoder = providerId;
        mController.setMediaStrategy(st);
        if (mediaRequest != null) {
            mController.openMedia(mediaRequest);
        }
        mController.seekTo(position);
    }

    /**
     * Size changes depend on mLoadingViewChangable, but the gesture set always follows the new
     * mode.
     */
    @Override
    public void onFullScreenChanged(boolean fullscreen) {
        if (mLoadingViewChangable) {
            changeLoadingViewSize(fullscreen);
            changeSideControllerBarHeight(fullscreen);
        }
        changeGestureScrollHorizontalSeek(fullscreen);
    }

    /**
     * Gesture flag 4 is enabled only while in full screen and removed otherwise.
     */
    private void changeGestureScrollHorizontalSeek(boolean fullScreen) {
        if (null != mController) {
            if (fullScreen) {
                mController.addSupportedGestures(4);
            } else {
                mController.removeSupportedGestures(4);
            }
        }
    }

    /**
     * Fetches the stream URL for one request in the background; the result either opens playback
     * or goes to checkResponeResult.
     */
    private class VideoStreamTask extends Task<Video> {
        private VideoRequest mVideoRequest;
        private boolean mForce;
        private String mVideoUrl;

        /**
         * The video URL carries the game id, the encoded device name and a time-based hash.
         * URLEncoder turns spaces into "+", which is then rewritten as "%20", so "Pad 10" becomes
         * "Pad%2010". If UTF-8 encoding throws, the device name stays empty, while the hash still
         * uses the raw name.
         */
        public VideoStreamTask(VideoRequest r, boolean force) {
            super(mTaskContext);
            mVideoRequest = r;
            mForce = force;
            String deviceTypeName = DeviceUtil.getDeviceName();
            String hash = createPivotHash(deviceTypeName);
            String encodeDeviceTypeName = "";

            try {
                encodeDeviceTypeName = URLEncoder.encode(deviceTypeName, "UTF-8");
                encodeDeviceTypeName = encodeDeviceTypeName.replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mVideoUrl = ConfigManager.getValue("videoUrl", null, new String[]{"gameId", r.getId()},
                    new String[]{"deviceName", encodeDeviceTypeName}, new String[]{"hash", hash});

        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        /**
         * The first call honours mForce; a null result skips the retry, and onPostExecute then
         * does nothing.
         */
        @Override
        protected Video doInBackground() throws NotFoundException, ConnectionException, ParserException {
            Video videoResult = null;
            videoResult = AccountHelper.getVideo(mVideoUrl, mVideoRequest.isFree(), mVideoRequest.getPlayerId(), SettingsUtil.getPassport(mContext), mForce);

            if (null == videoResult) return videoResult;

            // retry forced when the player token has no access
            if (MediaHelper.isNoAccessPlayerToken(videoResult.getCode())) {
                videoResult = AccountHelper.getVideo(mVideoUrl, mVideoRequest.isFree(), mVideoRequest.getPlayerId(), SettingsUtil.getPassport(mContext), true);
            }
            return videoResult;
        }

        /**
         * Hashes "timestamp.deviceName" and returns "timestamp.hash" with the same timestamp; for
         * example 1000 and "Pad" give "1000." followed by the hash of "1000.Pad". If hashing
         * throws, the result is just "1000.".
         */
        private String createPivotHash(String deviceName) {
            PivotHash pivotHash = new PivotHash();
            StringBuffer lastStr = new StringBuffer();
            Date d = new Date();
            final long timeStamp = d.getTime();

            lastStr.append(timeStamp);
            lastStr.append(".").append(deviceName);

            String md5Str = "";

            try {
                md5Str = pivotHash.hash(lastStr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastStr.delete(0, lastStr.length());
            lastStr.append(timeStamp).append(".").append(md5Str);
            return lastStr.toString();
        }

        /**
         * A null error or DATA_NOT_FOUND shows the not-found message; every other error is treated
         * as a network failure.
         */
        @Override
        protected void onError(TaskError e, boolean refresh) {
            if (e == TaskError.DATA_NOT_FOUND || e == null) {
                releaseVideo(getString(R.string.VIDEO_ERR_NOT_FOUND));
            } else {
                releaseVideo(getString(R.string.VIDEO_ERR_NETWORK));
            }
        }

        /**
         * A non-empty error code takes precedence over any path. A path without a code opens
         * playback, and a result with neither shows the missing-video message; a null result
         * leaves the player unchanged.
         */
        @Override
        protected void onPostExecute(Video result, boolean refresh) {
            if (result != null) {
                String code = MediaHelper.getErrorCode(result);
                String message = result.getMessage();

                if (!TextUtils.isEmpty(code)) {
                    checkResponeResult(code, message, mVideoRequest);
                } else if (!TextUtils.isEmpty(result.getPath())) {

                    // The request keeps the resolved path as its data source; it is the same
                    // request later used by the session poll.
                    mVideoRequest.setDataSource(result.getPath());
                    MediaRequest mediaRequest = new MediaRequest(result.getPath(), mVideoRequest.getVideoType());

                    //start QoS tracking
                    QoSParamsFactory.initParams(mVideoRequest.getObject(), mController.isFullScreen(), mediaRequest, result.isTrial());

                    GoogleVideoTrackParams gaParams = createGaParams(mVideoRequest);
                    // Analytics parameters ride on the media request under
                    // GoogleVideoTrackParams.KEY, so they reach the player together with the
                    // stream.
                    mediaRequest.putParam(GoogleVideoTrackParams.KEY, gaParams);

                    MediaLog.setDebugging(true);

                    mController.openMedia(mediaRequest);

                    // Paid streams restart the poll: ending it first forces a new task bound to
                    // this request, instead of reusing one built for an earlier request.
                    if (!mVideoRequest.isFree()) {
                        endCheckUserSessionPoll();
                        startCheckUserSessionPoll(mVideoRequest);
                    }
                } else {
                    releaseVideo(getString(R.string.VIDEO_MISSING));
                }
            }
        }

        /**
         * Labels look like "Game/Home @ Away : 2014-03-05" or "Program/Name : 2014-03-05", with
         * the home team first. The label stays empty for other detail types or when either team is
         * missing.
         */
        private GoogleVideoTrackParams createGaParams(VideoRequest videoRequest) {
            GoogleVideoTrackParams params = new GoogleVideoTrackParams();
            Type type;
            // video type 2 is a live stream
            if (videoRequest.getVideoType() == 2) {
                type = Type.LIVE;
            } else {
                type = Type.VIDEOS;
            }

            String lable = "";
            IDetails details = videoRequest.getObject();
            if (details != null && details instanceof Game) {
                Game game = (Game) details;
                Team awayTeam = game.getAwayTeam();
                Team homeTeam = game.getHomeTeam();
                if (homeTeam != null && awayTeam != null) {
                    String team1 = homeTeam.getName();
                    String team2 = awayTeam.getName();
                    lable = "Game/" + team1 + " @ " + team2 + " : " + formatGameDate(game.getDate());
                }
            } else if (details != null && details instanceof Program) {
                Program program = (Program) details;
                lable = "Program/" + program.getName() + " : " + program.getReleaseDateWithFormart(QOS_GAME_DATE_FORMAT);
            }

            params.setType(type);
            params.setLable(lable);
            return params;
        }
    }


    /**
     * Repeats for paid playback until destroyed; refreshable always returns true, so it keeps
     * going after errors, and errors are ignored.
     */
    private class CheckUserSessionPollTask extends Task<CheckUserResult> {

        private VideoRequest mVideoRequest;

        public CheckUserSessionPollTask(VideoRequest r) {
            super(mTaskContext);
            mVideoRequest = r;
        }

        @Override
        protected boolean refreshable(CheckUserResult result, TaskError e) {
            return true;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected CheckUserResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Checks the session against the player id and the video id of the request captured at
            // creation.
            return AccountHelper.checkUser(mVideoRequest.getPlayerId(), mVideoRequest.getId());
        }

        @Override
        protected void onError(TaskError e, boolean refresh) {
            //Do nothing.
        }

        /**
         * Only a non-empty code triggers handling, and every branch of checkResponeResult then
         * releases the video; an empty code leaves playback running.
         */
        @Override
        protected void onPostExecute(CheckUserResult result, boolean refresh) {
            if (result != null) {
                String code = result.getCode();

                if (!TextUtils.isEmpty(code)) {
                    checkResponeResult(code, result.getMessage(), mVideoRequest);
                }
            }
        }
    }
}
