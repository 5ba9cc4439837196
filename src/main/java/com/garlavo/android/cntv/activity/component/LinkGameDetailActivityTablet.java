/*
 * Opens a game details page from a game id passed in the launching intent. LinkGameTask loads a
 * LinkGame from the configured "linkGameUrl" and unwraps its Game. On a non-null game,
 * getDetailFragment picks the config page and fills mArguments, and the fragment created from that
 * page replaces the container. An empty id, a failed load or a null game shows an alert whose OK
 * button finishes the activity. Back first leaves fullscreen when the fragment is a
 * HisenseDetailsFragment in fullscreen.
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
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.LinkGame;
import com.garlavo.android.cntv.component.PageHolder;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.fragment.component.HisenseDetailsFragment;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.activity.BaseActivity;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class LinkGameDetailActivityTablet extends CntvBaseActivity {

    private String mGameId;

    /**
     * Kept so that fetchGame can destroy the previous task before starting another.
     */
    private LinkGameTask mGameTask;

    private Page mDetailsPage;

    private CntvBaseFragment mDetailsFragment;

    /**
     * Created once and reused. Each getDetailFragment call overwrites the details entry before
     * createFragment reads it.
     */
    private Bundle mArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.comp_page_link_game_detail_tablet);

        initArugments();

        fetchGame();
    }

    private void initArugments() {

        Intent intent = getIntent();
        if (intent != null) {

            // This may stay null. LinkGameTask then refuses to start and shows the no-data dialog,
            // because its onPreExecute returns false.
            mGameId = intent.getStringExtra(Extras.key(K.DETAILS.GAMEID));
        }
    }

    private void fetchGame() {

        // The previous task is destroyed and replaced, so mGameTask always points at the latest
        // load.
        if (mGameTask != null) {

            mGameTask.destroy();
            mGameTask = null;
        }

        mGameTask = new LinkGameTask();
        mGameTask.execute();
    }

    /**
     * Called from onPostExecute with a non-null game. getDetailFragment runs first because it
     * fills the mArguments that createFragment reads.
     */
    private void inflateDetailPage(Game object) {

        mDetailsPage = getDetailFragment(object);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mDetailsFragment = (CntvBaseFragment) mDetailsPage.createFragment(mArguments);
        transaction.replace(R.id.page_link_game_detail_container, mDetailsFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Picks "StatesPage" only when the game has live states and its league is listed in both
     * "blockLeagues" and "supportLiveStates"; every other case gets "DetailsPage". Example:
     * blockLeagues "12,30" and supportLiveStates "30" with live states give StatesPage for league
     * "30" and DetailsPage for leagues "12" or "7".
     */
    private Page getDetailFragment(Game object) {

        Page page;

        if (mArguments == null) {

            mArguments = new Bundle();
        }

        mArguments.putSerializable(Extras.key(K.DETAILS.DETAILS), object);
        mArguments.putBoolean(Extras.key(K.DETAILS.FROMDEEPLINK), true);

        if (object == null || !object.hasLiveStates()) {

            page = ConfigManager.getPage("DetailsPage");
        } else {

            String blockLeagues = ConfigManager.getValue("blockLeagues");
            // Membership is tested against whole comma-separated entries of the config text. With
            // "12,30", only league ids "12" and "30" match.
            if (!TextUtils.isEmpty(blockLeagues) && PageHolder.containsLeague(blockLeagues, object.getLeagueId())) {

                // An empty "supportLiveStates" means no league gets the states page, even when it
                // is in blockLeagues.
                String leagues = ConfigManager.getValue("supportLiveStates");

                if (TextUtils.isEmpty(leagues)) {
                    page = ConfigManager.getPage("DetailsPage");
                } else {

                    page = PageHolder.containsLeague(leagues, object.getLeagueId()) ? ConfigManager.getPage("StatesPage") : ConfigManager
                            .getPage("DetailsPage");
                }

            } else {
                page = ConfigManager.getPage("DetailsPage");
            }
        }

        return page;
    }

    @Override
    public void onBackPressed() {
        if (mDetailsFragment instanceof HisenseDetailsFragment && ((HisenseDetailsFragment) mDetailsFragment).isFullscreen()) {
            ((HisenseDetailsFragment) mDetailsFragment).exitFullscreen();
        } else {
            super.onBackPressed();
        }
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
            public void onClick(DialogInterface dialog, int whichButton) {
                LinkGameDetailActivityTablet.this.finish();
            }
        });
        alertBuilder.show();
    }

    /**
     * Loads the Game for mGameId. An empty id stops the task in onPreExecute, and errors or a null
     * result end in an alert.
     */
    private class LinkGameTask extends BaseActivity.BaseTask<Game> {

        @Override
        protected boolean onPreExecute(boolean refresh) {

            if (TextUtils.isEmpty(mGameId)) {
                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, null);
                return false;
            }
            return true;
        }

        @Override
        protected Game doInBackground() throws NotFoundException, ConnectionException, ParserException {

            String url = ConfigManager.getValue("linkGameUrl", null, new String[][]{{"gameId", mGameId}});

            LinkGame game = CommonParser.parse(url, new LinkGame());
            // Both a null LinkGame and a null inner game give null, which onPostExecute shows as
            // the no-data alert.
            return game != null ? game.getGame() : null;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {

            // CONNECTION_ERROR shows the network message. DATA_NOT_FOUND and all other errors show
            // the no-data message.
            switch (error) {
                case DATA_NOT_FOUND:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchGame();
                        }
                    });
                    break;
                case CONNECTION_ERROR:
                    showDialog(getString(R.string.ALERT_DIDLOG_NEETWORK_ERROR_INFO), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchGame();
                        }
                    });
                    break;
                default:
                    showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                        @Override
                        public void run() {
                            fetchGame();
                        }
                    });
                    break;
            }
        }

        @Override
        protected void onPostExecute(Game result, boolean refresh) {

            if (result != null) {
                inflateDetailPage(result);
            } else {

                showDialog(getString(R.string.ALERT_DIDLOG_NO_DEEPLINK_DATA), true, new Runnable() {
                    @Override
                    public void run() {
                        fetchGame();
                    }
                });
            }
        }
    }

}
