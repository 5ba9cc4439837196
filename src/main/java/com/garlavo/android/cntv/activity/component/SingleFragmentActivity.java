/*
 * Hosts a fragment page in a FrameLayout built in code, choosing it one of three ways: on
 * recreation it adopts the fragment the framework restored, on a deep-link intent it loads a
 * channel or a game over the network with background tasks, and otherwise it builds the page named
 * in the intent extras. The channel chain runs LinkChannelPhoneTask, then EpgTask for today's
 * schedule, then ChannelDetailsPage; the game chain runs LinkGamePhoneTask, then the game's phone
 * video page. Failed or empty loads show a non-cancelable alert whose OK button closes the
 * activity. Application state is backed up in onSaveInstanceState and restored first in onCreate.
 */
package com.garlavo.android.cntv.activity.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.LinkGame;
import com.garlavo.android.cntv.bean.tvlive.ChannelDetails;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.dao.ScheduleService;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.fragment.component.HisenseProgramVideoesFragment;
import com.garlavo.android.cntv.fragment.component.tvlive.TVLiveObjectFactory;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.activity.BaseActivity;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

/**
 * Introduce a empty activity , this activity just contain some fragment page.
 *
 */
public class SingleFragmentActivity extends CntvBaseActivity {
    /**
     * A resource integer reused as the container's view id; it must stay the same across
     * recreation because onCreate finds the restored fragment by this id.
     */
    private static final int CONTAINER_ID = R.xml.m_configuration_7inch_tablet;
    private CntvBaseFragment fragment;
    /**
     * True only when the hosted fragment's class is exactly HisenseProgramVideoesFragment (class
     * names are compared, so subclasses give false); onBackPressed then skips the fullscreen
     * check.
     */
    private boolean mIsFromProgramVideosFragment;

    private String mGameId;
    private String mChannelId;
    private LinkChannelPhoneTask mLinkChannelPhoneTask;
    private LinkGamePhoneTask mLinkGamePhoneTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication application = getBaseApplication();
        // Restores application state saved by onSaveInstanceState before any config or page lookup
        // runs.
        application.restoreIfNeeded(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        // -1 is MATCH_PARENT for both width and height, so the container fills the window.
        setContentView(container, new ViewGroup.LayoutParams(-1, -1));
        Intent intent = getIntent();
        // A saved state with no fragment in the container falls through to the deep-link or extras
        // path and builds the page again.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(CONTAINER_ID) != null) {
            // The framework restores the earlier fragment; keep a reference instead of adding another.
            fragment = (CntvBaseFragment) getSupportFragmentManager().findFragmentById(CONTAINER_ID);
            // The restored fragment is checked again so back handling matches what was shown
            // before recreation.
            mIsFromProgramVideosFragment = HisenseProgramVideoesFragment.class.getName()
                    .equals(fragment.getClass().getName());
        } else if (intent != null && intent.getBooleanExtra(Extras.key(K.DETAILS.FROMDEEPLINK), false)) {

            // Each id present starts its own task; with both ids both run and each success adds a
            // fragment to the same container, and with neither no fragment is added.
            mGameId = intent.getStringExtra(Extras.key(K.DETAILS.GAMEID));
            mChannelId = intent.getStringExtra(Extras.key(K.DETAILS.CHANNELID));
            if (mGameId != null) {
                fetchLinkGame();
            }
            if (mChannelId != null) {
                fetchLinkChannel();
            }
        } else if (!initFragment(getIntent().getExtras())) {
            // initFragment returns false for missing extras, a missing page or a failed fragment
            // creation; nothing can be shown then, so the activity closes.
            finish();
        }
    }

    /**
     * Acts as a toggle: when a task is already held, the call destroys and clears it rather than
     * starting another; a new LinkChannelPhoneTask starts only when none is held.
     */
    private void fetchLinkChannel() {
        if (mLinkChannelPhoneTask != null) {
            mLinkChannelPhoneTask.destroy();
            mLinkChannelPhoneTask = null;
        } else {
            mLinkChannelPhoneTask = new LinkChannelPhoneTask();
            mLinkChannelPhoneTask.execute();
        }
    }

    /**
     * Same toggle as fetchLinkChannel, applied to mLinkGamePhoneTask.
     */
    private void fetchLinkGame() {
        if (mLinkGamePhoneTask != null) {
            mLinkGamePhoneTask.destroy();
            mLinkGamePhoneTask = null;
        } else {
            mLinkGamePhoneTask = new LinkGamePhoneTask();
            mLinkGamePhoneTask.execute();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseApplication application = getBaseApplication();
        // Paired with restoreIfNeeded in onCreate.
        application.backup(outState);
    }

    @Override
    public void onBackPressed() {
        // The program videos page goes straight to default back handling; for other fragments, a
        // back press while the fragment reports fullscreen only calls exitFullscreen instead of
        // leaving.
        if (mIsFromProgramVideosFragment) {
            super.onBackPressed();
        } else {
            if (fragment != null && fragment.isFullscreen()) {
                // it is fullscreen status
                fragment.exitFullscreen();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds the page named in the launch extras: the Page parcel under SINGLE_FRAGMENT.PAGE and
     * the fragment's own arguments under SINGLE_FRAGMENT.ARGUMENTS. Returns false, adding nothing,
     * when the bundle or page is missing or createFragment throws a RuntimeException.
     */
    private boolean initFragment(Bundle bundle) {
        if (bundle == null) {
            return false;
        }

        Page page = bundle.getParcelable(Extras.key(K.SINGLE_FRAGMENT.PAGE));
        if (page == null) {
            return false;
        }

        // Only on phones, and only when the page's isRequestSensorPortrait config value parses
        // true, is the orientation opened up to follow the sensor; otherwise it is left unchanged
        // here.
        boolean isRequestSensorPortrait = ParseUtil.parseBoolean(ConfigManager
                .getValue("isRequestSensorPortrait", page.getId()));
        if (DeviceUtil.isPhone(this) && isRequestSensorPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        Bundle fragmentBundle = bundle.getBundle(Extras.key(K.SINGLE_FRAGMENT.ARGUMENTS));
        try {
            fragment = (CntvBaseFragment) page.createFragment(fragmentBundle);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }

        // remember whether the program videos page is shown, back then skips the fullscreen check
        if (fragment != null && HisenseProgramVideoesFragment.class.getName().toString()
                .equals(fragment.getClass().getName().toString())) {
            mIsFromProgramVideosFragment = true;
        } else {
            mIsFromProgramVideosFragment = false;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(CONTAINER_ID, fragment);
        // Plain commit is used here because this runs from onCreate, before state can have been
        // saved.
        ft.commit();
        return true;
    }

    /**
     * @param simpleChannel init the details page
     */
    public void inflateDetailPage(final Channels.Channel simpleChannel) {
        // Loads today's schedule for the channel before any page is shown; the details page
        // appears only after EpgTask succeeds.
        EpgTask task = new EpgTask(simpleChannel);
        task.execute();
    }

    /**
     * Second step of the channel deep link: fetches today's EPG entries for the found channel and
     * wraps channel and entries in ChannelDetails for ChannelDetailsPage.
     */
    private class EpgTask extends BaseActivity.BaseTask<Schedule.EPG[]> {
        private Channels.Channel channel;

        public EpgTask(Channels.Channel simpleChannel) {
            channel = simpleChannel;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            return true;
        }

        @Override
        protected Schedule.EPG[] doInBackground() throws NotFoundException, ConnectionException, ParserException {
            String scheduleUrl = TVLiveObjectFactory.getFeedUrlGenerator().generateFeedUrlOfToday(channel);
            ScheduleService scheduleService = new ScheduleService();
            scheduleService.timeZone = CommonUtil.getTimeZone();
            Schedule schedule = scheduleService.loadSchedule(channel.getId(), scheduleUrl);
            // Returns null when no schedule comes back, which onPostExecute treats like missing
            // data.
            return schedule != null ? schedule.epgs : null;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // A connection error shows the network message; every other error shows the
            // no-deep-link-data message.
            showDialog(getString(error == TaskError.CONNECTION_ERROR ? R.string.ALERT_DIDLOG_NEETWORK_ERROR_INFO
                    : R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                @Override
                public void run() {
                    fetchLinkChannel();
                }
            });
        }

        @Override
        protected void onPostExecute(Schedule.EPG[] epgs, boolean isRefresh) {
            // A null result shows the same alert as a missing-data error.
            if (epgs == null) {
                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                    @Override
                    public void run() {
                        fetchLinkChannel();
                    }
                });

            } else {
                // The ChannelDetails under K.DETAILS.DETAILS becomes the fragment arguments passed
                // to ChannelDetailsPage through initFragment.
                ChannelDetails details = new ChannelDetails(channel, epgs);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Extras.key(K.DETAILS.DETAILS), details);
                Page page = ConfigManager.getPage("ChannelDetailsPage");
                initFragment(page, bundle);
            }
        }
    }

    /**
     * First step of the channel deep link: resolves mChannelId to a Channel from the configured
     * linkChannelUrl feed.
     */
    private class LinkChannelPhoneTask extends BaseActivity.BaseTask<Channels.Channel> {
        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // Unlike LinkGamePhoneTask, an empty id here does not finish the activity; the result
            // only reflects whether mChannelId has text.
            return !TextUtils.isEmpty(mChannelId);
        }

        @Override
        protected Channels.Channel doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The config value linkChannelUrl is given a channelId parameter set to mChannelId;
            // the parsed feed is then scanned in order for an exact id match, e.g. id "5" against
            // channels "3","5" returns the second, while no match or no feed gives null.
            String linkChannelUrl = ConfigManager.getValue("linkChannelUrl", null, new String[][]{{"channelId",
                    mChannelId}});
            Channels channels = CommonParser.parse(linkChannelUrl, new Channels());
            if (channels != null) {
                for (Channels.Channel channel : channels.getChannels()) {
                    if (mChannelId.equals(channel.getId())) {
                        return channel;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // DATA_NOT_FOUND and any unlisted error show the missing-data message; only
            // CONNECTION_ERROR shows the network message.
            switch (error) {

                case DATA_NOT_FOUND:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchLinkChannel();
                        }
                    });
                    break;

                case CONNECTION_ERROR:
                    showDialog(getString(R.string.ALERT_DIDLOG_NEETWORK_ERROR_INFO), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchLinkChannel();
                        }
                    });
                    break;
                default:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchLinkChannel();
                        }
                    });
                    break;
            }
        }

        @Override
        protected void onPostExecute(Channels.Channel channel, boolean isRefresh) {
            // A found channel hands over to EpgTask; null means the id was absent from the feed.
            if (channel != null) {
                inflateDetailPage(channel);
            } else {
                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                    @Override
                    public void run() {
                        fetchLinkChannel();
                    }
                });
            }
        }
    }

    /**
     * Game deep link: resolves mGameId through the linkGameUrl feed and opens the page the Game
     * names for phones.
     */
    private class LinkGamePhoneTask extends BaseActivity.BaseTask<Game> {

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // An empty game id closes the activity at once rather than starting the request.
            if (TextUtils.isEmpty(mGameId)) {
                finish();
                return false;
            }
            return true;
        }

        @Override
        protected Game doInBackground() throws NotFoundException, ConnectionException, ParserException {
            String linkGameUrl = ConfigManager.getValue("linkGameUrl", null, new String[][]{{"gameId", mGameId}});
            LinkGame linkGame = CommonParser.parse(linkGameUrl, new LinkGame());
            // A parsed LinkGame without a game, or no LinkGame at all, yields null.
            return linkGame != null ? linkGame.getGame() : null;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // Same mapping as the channel task: only CONNECTION_ERROR gets the network message.
            switch (error) {

                case DATA_NOT_FOUND:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchLinkGame();
                        }
                    });
                    break;

                case CONNECTION_ERROR:
                    showDialog(getString(R.string.ALERT_DIDLOG_NEETWORK_ERROR_INFO), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchLinkGame();
                        }
                    });
                    break;
                default:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchLinkGame();
                        }
                    });
                    break;
            }
        }


        @Override
        protected void onPostExecute(Game game, boolean isRefresh) {
            if (game != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Extras.key(K.DETAILS.DETAILS), game);
                // The page id comes from the game itself; if ConfigManager has no such page,
                // initFragment(Page, Bundle) does nothing and the container stays empty.
                Page page = ConfigManager.getPage(game.getVideoPageOnPhone());
                initFragment(page, bundle);
            } else {
                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                    @Override
                    public void run() {
                        fetchLinkGame();
                    }
                });
            }
        }
    }

    /**
     * Shows a modal alert that cannot be dismissed by back or an outside touch; its single OK
     * button finishes the activity.
     */
    private void showDialog(String message, boolean isNeedRetry, final Runnable runnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String okButtonText = getString(R.string.ALERT_DIALOG_BUTTON_OK);
        String title = getString(R.string.ALERT_DIALOG_TITLE_ALERT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });


        builder.show();

    }

    /**
     * Callback-time variant of initFragment: same orientation rule and class check, but a null
     * page or a failed creation returns silently instead of reporting false.
     */
    public void initFragment(Page page, Bundle bundle) {
        if (page != null) {
            boolean isRequestSensorPortrait = ParseUtil.parseBoolean(ConfigManager
                    .getValue("isRequestSensorPortrait", page.getId()));
            if (DeviceUtil.isPhone(this) && isRequestSensorPortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            try {
                fragment = (CntvBaseFragment) page.createFragment(bundle);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }

            // remember whether the program videos page is shown, back then skips the fullscreen check
            if (fragment != null && HisenseProgramVideoesFragment.class.getName().toString()
                    .equals(fragment.getClass().getName().toString())) {
                mIsFromProgramVideosFragment = true;
            } else {
                mIsFromProgramVideosFragment = false;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(CONTAINER_ID, fragment);
            // Called from task callbacks that can arrive after onSaveInstanceState, where commit
            // would throw IllegalStateException; commitAllowingStateLoss avoids that, though the
            // transaction is not kept if state was already saved.
            ft.commitAllowingStateLoss();
        }
    }

}
