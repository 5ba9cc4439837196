/*
 * Opens a channel details page from a channel id passed in the launching intent. Two background
 * tasks run in sequence. LinkChannelTask loads the channel list from the configured
 * "linkChannelUrl" and picks the entry with the matching id. EpgTask then loads today's schedule
 * for that channel, wraps channel and schedule in ChannelDetails, and swaps a fragment created
 * from the configured page into the container. An empty id, a failed load, a missing match or a
 * null schedule shows an alert whose OK button finishes the activity. Back first leaves fullscreen
 * when the shown fragment is a HisenseDetailsFragment in fullscreen.
 */
package com.garlavo.android.cntv.activity.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.tvlive.ChannelDetails;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.dao.ScheduleService;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.fragment.component.HisenseDetailsFragment;
import com.garlavo.android.cntv.fragment.component.tvlive.TVLiveObjectFactory;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.activity.BaseActivity;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class LinkChannelDetailActivityTablet extends CntvBaseActivity {

    private String mChannelId;

    /**
     * Kept so that fetchChannel can destroy the previous lookup before starting a new one.
     */
    private LinkChannelTask mChannelTask;

    private Page mDetailsPage;

    /**
     * The fragment currently shown in the container; onBackPressed checks it for fullscreen state.
     */
    private CntvBaseFragment mDetailsFragment;

    /**
     * Created once and reused. getDetailFragment overwrites its details entry on every call before
     * it is handed to createFragment.
     */
    private Bundle mArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.comp_page_link_game_detail_tablet);

        // Must run before fetchChannel, because LinkChannelTask's onPreExecute reads mChannelId.
        initArugments();

        fetchChannel();
    }

    private void initArugments() {

        Intent intent = getIntent();
        if (intent != null) {

            // This may stay null. LinkChannelTask then refuses to start and shows the no-data dialog,
            // because its onPreExecute returns false.
            mChannelId = intent.getStringExtra(Extras.key(K.DETAILS.CHANNELID));
        }
    }

    private void fetchChannel() {

        // The previous task is destroyed and replaced, so mChannelTask always refers to the most
        // recently started lookup.
        if (mChannelTask != null) {

            mChannelTask.destroy();
            mChannelTask = null;
        }

        mChannelTask = new LinkChannelTask();
        mChannelTask.execute();
    }

    /**
     * Second stage, started once the channel is found. This task is not kept in a field, so
     * fetchChannel does not destroy it.
     */
    private void inflateDetailPage(Channels.Channel channel) {

        EpgTask task = new EpgTask(channel);
        task.execute();
    }

    /**
     * Despite its name, this returns a Page config and fills mArguments as a side effect. It must
     * be called before createFragment(mArguments). With a non-null details object it picks
     * "ChannelDetailsPage"; with null it falls back to "DetailsPage".
     */
    private Page getDetailFragment(ChannelDetails details) {

        Page page;

        if (mArguments == null) {

            mArguments = new Bundle();
        }

        mArguments.putSerializable(Extras.key(K.DETAILS.DETAILS), details);
        mArguments.putBoolean(Extras.key(K.DETAILS.FROMDEEPLINK), true);

        if (details == null) {

            page = ConfigManager.getPage("DetailsPage");
        } else {

            page = ConfigManager.getPage("ChannelDetailsPage");
        }

        return page;
    }

    /**
     * Because of setCancelable(false), the alert can only be closed with OK, and OK always
     * finishes the activity.
     */
    private void showDialog(String content, boolean isCancelble, final Runnable runnable) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        String btnOK = getString(R.string.ALERT_DIALOG_BUTTON_OK);

        alertBuilder.setTitle(getString(R.string.ALERT_DIALOG_TITLE_ALERT));
        alertBuilder.setMessage(content);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                LinkChannelDetailActivityTablet.this.finish();
            }
        });
        alertBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // While the Hisense player is fullscreen, Back only exits fullscreen. A second Back then
        // leaves the activity.
        if (mDetailsFragment instanceof HisenseDetailsFragment && ((HisenseDetailsFragment) mDetailsFragment).isFullscreen()) {
            ((HisenseDetailsFragment) mDetailsFragment).exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * First stage: turns mChannelId into a Channel. onPreExecute stops early on an empty id,
     * doInBackground returns the match or null, and onError and onPostExecute turn failures and
     * null into an alert.
     */
    private class LinkChannelTask extends BaseActivity.BaseTask<Channels.Channel> {

        @Override
        protected boolean onPreExecute(boolean refresh) {

            if (TextUtils.isEmpty(mChannelId)) {
                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, null);
                return false;
            }
            return true;
        }

        @Override
        protected Channels.Channel doInBackground() throws NotFoundException, ConnectionException, ParserException {

            String url = ConfigManager.getValue("linkChannelUrl", null, new String[][]{{"channelId", mChannelId}});
            Channels channels = CommonParser.parse(url, new Channels());
            if (channels != null) {

                Channels.Channel[] channelArry = channels.getChannels();
                // Linear scan by exact id, because the feed can list several channels. For id "5",
                // the entry whose getId() is "5" is returned. No match gives null, which
                // onPostExecute shows as the no-data alert.
                for (Channels.Channel tmp : channelArry) {
                    if (mChannelId.equals(tmp.getId())) {
                        return tmp;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {

            // CONNECTION_ERROR gets the network message. DATA_NOT_FOUND and every other error get
            // the no-data message.
            switch (error) {
                case DATA_NOT_FOUND:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchChannel();
                        }
                    });
                    break;
                case CONNECTION_ERROR:
                    showDialog(getString(R.string.ALERT_DIDLOG_NEETWORK_ERROR_INFO), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchChannel();
                        }
                    });
                    break;
                default:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchChannel();
                        }
                    });
                    break;
            }
        }

        @Override
        protected void onPostExecute(Channels.Channel result, boolean refresh) {

            // A null result means the id was not in the feed or parsing gave no Channels.
            if (result != null) {
                inflateDetailPage(result);
            } else {

                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                    @Override
                    public void run() {
                        fetchChannel();
                    }
                });
            }
        }
    }

    /**
     * Second stage: loads today's EPG for the resolved channel and builds the details fragment
     * from it.
     */
    private class EpgTask extends BaseActivity.BaseTask<Schedule.EPG[]> {

        private Channels.Channel channel;

        public EpgTask(Channels.Channel channel) {

            this.channel = channel;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected Schedule.EPG[] doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The URL is built by the shared feed URL generator for the current day of this
            // channel.
            String url = TVLiveObjectFactory.getFeedUrlGenerator().generateFeedUrlOfToday(channel);

            ScheduleService scheduleService = new ScheduleService();
            // The time zone is set on the service before loadSchedule, so the load uses it.
            scheduleService.timeZone = CommonUtil.getTimeZone();

            Schedule schedule = scheduleService.loadSchedule(channel.getId(), url);
            // A null schedule gives null, which onPostExecute shows as the no-data alert. An empty
            // epgs array is not null and still builds the page.
            return schedule != null ? schedule.epgs : null;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            // Same message choice as LinkChannelTask.onError: network text for CONNECTION_ERROR,
            // no-data text otherwise.
            showDialog(getString(error == TaskError.CONNECTION_ERROR ? R.string.ALERT_DIDLOG_NEETWORK_ERROR_INFO : R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                @Override
                public void run() {
                    fetchChannel();
                }
            });
        }

        @Override
        protected void onPostExecute(Schedule.EPG[] result, boolean refresh) {
            if (result == null) {
                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                    @Override
                    public void run() {
                        fetchChannel();
                    }
                });
            } else {
                // Because details is never null here, getDetailFragment always resolves to
                // "ChannelDetailsPage".
                ChannelDetails details = new ChannelDetails(channel, result);

                mDetailsPage = getDetailFragment(details);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                mDetailsFragment = (CntvBaseFragment) mDetailsPage.createFragment(mArguments);
                transaction.replace(R.id.page_link_game_detail_container, mDetailsFragment);
                // commitAllowingStateLoss lets the replace go through even if the activity state
                // was already saved, for example when the load finishes while the activity is in
                // the background. The change may then be missing after a restore.
                transaction.commitAllowingStateLoss();
            }
        }
    }


}
