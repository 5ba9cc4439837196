/*
 * Shows a game's statistics in two switchable lists: a play-by-play feed, and per-player totals
 * for one team, under a header with team names, logos, score and per-period scores. initView wires
 * three radio tabs to onCheckedChanged and starts a first play-by-play load. The live tab reloads
 * the play list through PlayStateTask, while either team tab shows players from a TotalState that
 * TotalStateTask fetches and caches in mTotalState. Both tasks build their URL from config
 * templates filled with year, month, day and id cut from the game id in the IDetails argument.
 * showContent, showContentLoading and hideHead share the view fields to switch between content,
 * loading and no-data states, and phones in landscape hide the header instead.
 */
package com.garlavo.android.cntv.fragment.component;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.anim.HisenseLoadingView;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.game.Team;
import com.garlavo.android.cntv.bean.states.PlayMessage;
import com.garlavo.android.cntv.bean.states.PlayState;
import com.garlavo.android.cntv.bean.states.TotalPlayer;
import com.garlavo.android.cntv.bean.states.TotalState;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.widget.DetailsHeaderLayout;
import com.garlavo.android.cntv.widget.listview.BothwayListView;
import com.garlavo.android.cntv.widget.listview.BothwayListViewAdapter;
import com.garlavo.android.cntv.widget.listview.HeaderHorizontalScrollView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.regex.Pattern;

public class StatesFragment extends CntvBaseFragment implements CompoundButton.OnCheckedChangeListener {

    private View mTotalTitleContainer;

    private BothwayListView mTotaListView;

    private TotalStateAdapter mTotalStateAdapter;

    private View mPlayTitleContainer;

    private LinearLayout mTotalHeaderView;

    private BothwayListView mPlayListView;

    private PlayStateAdapter mPlayStateAdapter;

    private TextView mScoreHeaderView;

    private TextView mHomeTeamHeaderView;
    private TextView mAwayTeamHeaderView;

    private View mHomeTeamLogoHeaderView;
    private View mAwayTeamLogoHeaderView;

    private RadioButton mLivTab;

    private RadioButton mHomeTeamTab;

    private RadioButton mAwayTeamTab;

    private View mNoDataContainer;
    private View mNoDataText;

    private View mNoDataHomeLogo;

    private View mNoDataAwayLogo;

    /**
     * Game details read lazily from the fragment arguments by refreshPlay or refreshTotal.
     * refreshPlay runs from initView, so it is set before any task starts. loadImage and the score
     * code in PlayStateTask use team data only when it is a Game.
     */
    private IDetails mDetails;

    private HisenseLoadingView mLoadingView;

    private View mHeaderContainer;
    private View mTeamInfoContainer;

    private View mContentContainer;

    /**
     * Player totals from the last successful TotalStateTask. While null, refreshTotal fetches;
     * once set, the team tabs only switch the adapter between its home and away arrays without a
     * new request.
     */
    private TotalState mTotalState;

    /**
     * Created on the first refreshPlay and reused after that, so its live-game flag comes from the
     * details seen at that first call: video type 2 makes it live.
     */
    private PlayStateTask mPlayStateTask;

    private TotalStateTask mTotalStateTask;
    private DetailsHeaderLayout mDetailsHeaderLayout;
    /**
     * Set only in onConfigurationChanged, so it stays false until the first configuration change
     * arrives, and showContent treats a phone as portrait until then.
     */
    private boolean mIsLandscape;

    /**
     * The deep-link argument picks a separate layout. The views that later code reads only behind
     * null checks (header container, team info container, details header) may be absent from a
     * layout.
     */
    @Override
    protected int getLayout() {
        if (getArguments() != null && getArguments().getBoolean(Extras.key(K.DETAILS.FROMDEEPLINK))) {
            return R.layout.page_states_tablet_deep_link;
        }
        return R.layout.page_states;
    }

    @Override
    protected void onFinishCreateView(final View contentView, final Bundle savedInstanceState) {
        initView(contentView);
    }

    /**
     * Unregisters the receivers held by the two list views before the base class tears down. The
     * null checks cover a destroy that comes before initView has run.
     */
    @Override
    public void onDestroy() {
        if (mTotaListView != null) {
            mTotaListView.unRegistererReceiver();
        }
        if (mPlayListView != null) {
            mPlayListView.unRegistererReceiver();
        }
        super.onDestroy();
    }

    /**
     * Only a newly checked button acts; unchecks are ignored, including the uncheck of mLivTab
     * done here. The live tab reloads play-by-play as a reset, so PlayStateTask shows no loading
     * view and no toast. Each team tab first clears the live tab, because setPlayVisibility reads
     * mLivTab to pick the list to show. The home-team tab passes false and so lists
     * getAwayPlayers, matching initMidTabs, which labels that tab with the away name.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.comp_states_tab_live_state:
                    refreshPlay(true);
                    break;
                case R.id.comp_states_tab_home_team:
                    mLivTab.setChecked(false);
                    refreshTotal(false);
                    break;
                case R.id.comp_states_tab_away_team:
                    mLivTab.setChecked(false);
                    refreshTotal(true);
                    break;
            }
        }
    }

    /**
     * On phones the header views are shown or hidden right away through hideHead. On other devices
     * nothing else happens here, since showContent reads the flag only for phones.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (DeviceUtil.isPhone(getActivity())) {
            hideHead();
        }
    }

    /**
     * Looks up every view the rest of the fragment uses, so it must run before any refresh or task
     * callback. It ends with refreshPlay(false), the first load, which shows the loading view and,
     * on phones, the hint toast once data arrives.
     */
    private void initView(final View contentView) {
        mTotalHeaderView = (LinearLayout) contentView.findViewById(R.id.page_states_header_total_container);

        mHomeTeamLogoHeaderView = contentView.findViewById(R.id.page_states_home_team_logo);
        mAwayTeamLogoHeaderView = contentView.findViewById(R.id.page_states_away_team_logo);
        mScoreHeaderView = (TextView) contentView.findViewById(R.id.page_states_team_score);
        mHomeTeamHeaderView = (TextView) contentView.findViewById(R.id.page_states_home_team_name);
        mAwayTeamHeaderView = (TextView) contentView.findViewById(R.id.page_states_away_team_name);

        mLivTab = (RadioButton) contentView.findViewById(R.id.comp_states_tab_live_state);
        mLivTab.setOnCheckedChangeListener(this);
        mHomeTeamTab = (RadioButton) contentView.findViewById(R.id.comp_states_tab_home_team);
        mHomeTeamTab.setOnCheckedChangeListener(this);
        mAwayTeamTab = (RadioButton) contentView.findViewById(R.id.comp_states_tab_away_team);
        mAwayTeamTab.setOnCheckedChangeListener(this);

        mTotalTitleContainer = contentView.findViewById(R.id.item_states_total_container);
        HeaderHorizontalScrollView totalHeaderHorizontalScrollView = (HeaderHorizontalScrollView) contentView
                .findViewById(R.id.item_states_total_scroll);
        mTotaListView = (BothwayListView) contentView.findViewById(R.id.comp_states_total_list);
        // Each list gets its title row and header scroll view before its adapter is set, and the
        // adapter is built on that same scroll view.
        mTotaListView.initListView(mTotalTitleContainer, totalHeaderHorizontalScrollView);
        mTotalStateAdapter = new TotalStateAdapter(totalHeaderHorizontalScrollView);
        mTotaListView.setAdapter(mTotalStateAdapter);

        // The drawable resource id is passed as a format argument, so the formatted text can carry
        // it as an image source for Html.fromHtml.
        String text = getString(R.string.STATES_TOTAL_PLAYER_NAME, R.drawable.comp_states_point);
        TextView playerNameView = (TextView) contentView.findViewById(R.id.item_states_total_player_name);
        Html.ImageGetter getter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // The image source is parsed back into a resource id; a source that is not a
                // decimal integer would throw NumberFormatException here.
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                // Bounds are set to the intrinsic size so the inline image is drawn at its own
                // size inside the text.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        // append keeps any text the layout already put in the view and adds the formatted part
        // after it.
        playerNameView.append(Html.fromHtml(text, getter, null));

        mPlayTitleContainer = contentView.findViewById(R.id.item_states_play_container);
        HeaderHorizontalScrollView playlHeaderHorizontalScrollView = (HeaderHorizontalScrollView) contentView
                .findViewById(R.id.item_states_play_scroll);
        mPlayListView = (BothwayListView) contentView.findViewById(R.id.comp_states_play_list);
        mPlayListView.initListView(mPlayTitleContainer, playlHeaderHorizontalScrollView);
        mPlayStateAdapter = new PlayStateAdapter(playlHeaderHorizontalScrollView);
        mPlayListView.setAdapter(mPlayStateAdapter);

        mNoDataContainer = contentView.findViewById(R.id.comp_states_no_data_container);
        mNoDataHomeLogo = contentView.findViewById(R.id.comp_states_no_data_home_team_logo);
        mNoDataAwayLogo = contentView.findViewById(R.id.comp_states_no_data_away_team_logo);

        mLoadingView = (HisenseLoadingView) contentView.findViewById(R.id.comp_states_no_data_loading);
        mHeaderContainer = contentView.findViewById(R.id.page_states_header_container);
        mTeamInfoContainer = contentView.findViewById(R.id.page_states_team_info_container);
        mContentContainer = contentView.findViewById(R.id.comp_states_content_container);
        mNoDataText = contentView.findViewById(R.id.comp_states_text);
        mDetailsHeaderLayout = (DetailsHeaderLayout) contentView.findViewById(R.id.details_header);
        refreshPlay(false);
    }

    /**
     * Shows the totals list, then either fills the adapter from the cached mTotalState or, when
     * nothing is cached, cancels any pending total task and starts a fetch whose result fills the
     * adapter for the same team choice. A failed fetch leaves mTotalState null, so choosing a team
     * tab again retries.
     */
    private void refreshTotal(boolean isRefreshHomeTeam) {
        setPlayVisibility();
        if (mTotalState != null) {
            if (mTotalStateAdapter != null) {
                mTotalStateAdapter.reset(isRefreshHomeTeam ? mTotalState.getHomePlayers() : mTotalState
                        .getAwayPlayers());
            }
        }
        else {
            destroyTask(false);

            if (mDetails == null) {
                // getArguments must be non-null here, or this call throws; the details are read
                // from the DETAILS key.
                mDetails = (IDetails) getArguments().getSerializable(Extras.key(K.DETAILS.DETAILS));
            }
            // The league id is stripped, then the first eight characters are read as yyyy, mm and
            // dd and the rest as the game id. For example "20140115123" gives "2014", "01", "15"
            // and "123". An id shorter than eight characters requests nothing.
            String gameId = mDetails.getGameId().replace(mDetails.getLeagueId(), "");
            if (gameId.length() < 8) {
                return;
            }
            String yyyy = gameId.substring(0, 4);
            String mm = gameId.substring(4, 6);
            String dd = gameId.substring(6, 8);
            String id = gameId.substring(8);

            // One TotalStateTask object is reused; reset replaces its URL and team flag before
            // each run.
            if (mTotalStateTask == null) {
                mTotalStateTask = new TotalStateTask();
            }
            mTotalStateTask.reset(yyyy, mm, dd, id, isRefreshHomeTeam);
            mTotalStateTask.execute();
        }
    }

    /**
     * Reloads play-by-play: it shows the play list, cancels any running play task, checks the game
     * id and starts the task. isReset is true only from the live tab; it keeps the loading view
     * and the phone toast from showing again.
     */
    private void refreshPlay(boolean isReset) {
        setPlayVisibility();
        destroyTask(true);

        if (mDetails == null) {
            mDetails = (IDetails) getArguments().getSerializable(Extras.key(K.DETAILS.DETAILS));
        }
        if (mDetailsHeaderLayout != null) {
            mDetailsHeaderLayout.setTitle(mDetails.getName());
        }
        String gameId = mDetails.getGameId().replace(mDetails.getLeagueId(), "");
        // The pattern also accepts the empty string, which is why the isEmpty check comes first.
        // For example, league id "L1" and game id "L120140115123" leave "20140115123", all digits,
        // so content is shown; a leftover with letters shows the no-data view. Showing content
        // here is replaced by the loading view in onPreExecute unless this is a reset.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!TextUtils.isEmpty(gameId) && pattern.matcher(gameId).matches()) {
            showContent(true);
        } else {
            showContent(false);
        }

        // These substrings run whether or not the digit check passed. An id shorter than eight
        // characters stops at the no-data view.
        if (gameId.length() < 8) {
            return;
        }
        String yyyy = gameId.substring(0, 4);
        String mm = gameId.substring(4, 6);
        String dd = gameId.substring(6, 8);
        String id = gameId.substring(8);

        if (mPlayStateTask == null) {
            mPlayStateTask = new PlayStateTask(mDetails.getVideoType() == 2);
        }
        // setReset must come before executeTask, since onPreExecute and onPostExecute read the
        // flag.
        mPlayStateTask.setReset(isReset);
        mPlayStateTask.reset(yyyy, mm, dd, id);
        mPlayStateTask.executeTask();
    }

    /**
     * true cancels the play task and false the total task; either call does nothing while its task
     * has not yet been created.
     */
    private void destroyTask(boolean isRefreshPlay) {
        if (isRefreshPlay) {
            if (mPlayStateTask != null) {
                mPlayStateTask.destroy();
            }
        }
        else {
            if (mTotalStateTask != null) {
                mTotalStateTask.destroy();
            }
        }
    }

    /**
     * Rebuilds the per-period score table from a PlayState: a title row, then an away row, then a
     * home row. The extra-period title column is shown only if a row has more than four period
     * scores.
     */
    private void initTotalHeader(PlayState state) {
        mTotalHeaderView.removeAllViews();
        // With attachToRoot true, inflate returns mTotalHeaderView itself, so the lookup searches
        // the whole table. removeAllViews above keeps earlier rows out of both the search and the
        // table.
        View addQHeaderView = getInflater().inflate(R.layout.item_state_header_total_title, mTotalHeaderView, true)
                .findViewById(R.id.item_state_total_title_add_q);

        boolean isAddQHeaderVisibly = false;
        // The non-short-circuit |= makes both calls run, so the home row is built even when the
        // away row already returned true.
        isAddQHeaderVisibly |= initTotalItemViews(state.getAwayName(), state.getAwayScores(),
                state.getAwayTotalScore());
        // The extra-period column header follows either row's result.
        isAddQHeaderVisibly |= initTotalItemViews(state.getHomeName(), state.getHomeScores(),
                state.getHomeTotalScore());
        addQHeaderView.setVisibility(isAddQHeaderVisibly ? View.VISIBLE : View.GONE);
    }

    /**
     * Labels the team tabs with TEAM_SUPPORT formatted with a team name: the home-team tab gets
     * the away name and the away-team tab the home name.
     */
    private void initMidTabs(PlayState state) {
        mHomeTeamTab.setText(getString(R.string.TEAM_SUPPORT, state.getAwayName()));
        mAwayTeamTab.setText(getString(R.string.TEAM_SUPPORT, state.getHomeName()));
    }

    /**
     * Inflates one score row without attaching it, fills the name, up to four period cells and the
     * total, adds the row to the table, and returns whether it has extra periods. An empty or null
     * score list leaves the period cells and the extra-period cell as the layout defines them and
     * returns false.
     */
    private boolean initTotalItemViews(String teamName, String sectionScores, String totalScore) {
        View teamView = getInflater().inflate(R.layout.item_state_header_total, mTotalHeaderView, false);

        TextView teamNameView = (TextView) teamView.findViewById(R.id.item_state_total_team_name);
        teamNameView.setText(teamName);

        String[] scores = null;
        if (!TextUtils.isEmpty(sectionScores)) {
            // split drops trailing empty strings, so "25,20,," counts as two scores and fills only
            // q1 and q2.
            scores = sectionScores.split(",");
            int scoresLength = scores.length;
            if (scoresLength > 0) {
                findTextView(teamView, R.id.item_state_total_q1).setText(scores[0]);
            }
            if (scoresLength > 1) {
                findTextView(teamView, R.id.item_state_total_q2).setText(scores[1]);
            }
            if (scoresLength > 2) {
                findTextView(teamView, R.id.item_state_total_q3).setText(scores[2]);
            }
            if (scoresLength > 3) {
                findTextView(teamView, R.id.item_state_total_q4).setText(scores[3]);
            }

            TextView addQView = findTextView(teamView, R.id.item_state_total_add_q);
            // Every score past the fourth is summed into one extra-period cell: "25,20,18,22,10,5"
            // fills q1 to q4 with 25, 20, 18 and 22 and shows 15. A non-numeric extra score would
            // throw NumberFormatException; quarter scores are only shown as text and never parsed.
            if (scoresLength > 4) {
                int totalAddScore = 0;
                for (int i = 4; i < scores.length; i++) {
                    totalAddScore += Integer.parseInt(scores[i]);
                }
                addQView.setText(String.valueOf(totalAddScore));
                addQView.setVisibility(View.VISIBLE);
            }
            else {
                addQView.setVisibility(View.GONE);
            }
        }

        findTextView(teamView, R.id.item_state_total_score).setText(totalScore);

        mTotalHeaderView.addView(teamView);
        // scores stays null when sectionScores is empty, so such a row reports no extra periods.
        return scores != null && scores.length > 4;
    }

    private TextView findTextView(View view, int id) {
        return ((TextView) view.findViewById(id));
    }

    /**
     * Needs the fragment attached, because getActivity is dereferenced directly.
     */
    private LayoutInflater getInflater() {
        return getActivity().getLayoutInflater();
    }

    /**
     * The live tab's checked state alone decides which list and title row show, and the two lists
     * are set opposite to each other.
     */
    private void setPlayVisibility() {
        boolean isShowPlay = mLivTab.isChecked();
        mPlayListView.setVisibility(isShowPlay ? View.VISIBLE : View.GONE);
        mPlayTitleContainer.setVisibility(isShowPlay ? View.VISIBLE : View.GONE);
        mTotaListView.setVisibility(isShowPlay ? View.GONE : View.VISIBLE);
        mTotalTitleContainer.setVisibility(!isShowPlay ? View.VISIBLE : View.GONE);
    }

    /**
     * Only a Game carries team data, so for other IDetails nothing is fetched. The logo URL comes
     * from the teamLogoUrl config template filled with the league id and the chosen team's id,
     * which is passed as null when that team is missing. fetchThemedImage then loads it into the
     * view.
     */
    private void loadImage(View view, boolean isHomeTeam) {
        final String teamName;
        if (mDetails instanceof Game) {
            Game g = (Game) mDetails;
            if (g != null)
            {
                if (!isHomeTeam) {
                    teamName = g.getAwayTeam() != null ? g.getAwayTeam().getId() : null;
                } else {
                    teamName = g.getHomeTeam() != null ? g.getHomeTeam().getId() : null;
                }
                final String url = ConfigManager.getValue("teamLogoUrl", null,
                        new String[] { "leagueId", g.getLeagueId() }, new String[] { "teamName", teamName });
                fetchThemedImage(url, view);
            }
        }
    }

    /**
     * Calls showContent(false) first, because that path stops the loading animation and shows the
     * no-data text. Starting the animation and hiding the text afterwards leaves the running
     * loader in the no-data container in place of the text. On a phone in landscape showContent
     * only hides the header, yet the loader still starts here.
     */
    private void showContentLoading() {
        showContent(false);
        mLoadingView.startLoading(100);
        mLoadingView.setVisibility(View.VISIBLE);
        mNoDataText.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches between the data views and the no-data container. On a phone in landscape it does
     * nothing but call hideHead, so no visibility below changes in that case. When no content is
     * shown, the loader is left visible but frozen on its last frame next to the no-data text, and
     * team logos are fetched for the no-data view.
     */
    private void showContent(boolean isShowContent) {
        if (DeviceUtil.isPhone(getActivity()) && mIsLandscape) {
            hideHead();
        }
        else {
            int contentVisibility = isShowContent ? View.VISIBLE : View.GONE;
            mNoDataContainer.setVisibility(isShowContent ? View.GONE : View.VISIBLE);
            if (!isShowContent) {
                mNoDataText.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);
                mLoadingView.stopLoadingAtLastFrame();
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mNoDataText.setVisibility(View.INVISIBLE);
                mLoadingView.stopLoading();
                mLoadingView.setVisibility(View.GONE);
            }
            mContentContainer.setVisibility(contentVisibility);
            mTotalHeaderView.setVisibility(contentVisibility);

            if (mHeaderContainer != null) {
                mHeaderContainer.setVisibility(contentVisibility);
            }
            if (mTeamInfoContainer != null) {
                mTeamInfoContainer.setVisibility(contentVisibility);
            }
            // Logos are loaded again on every switch to no data, including each failed live
            // refresh that reaches onError.
            if (mDetails != null && !isShowContent) {
                if (mNoDataHomeLogo != null) {
                    loadImage(mNoDataHomeLogo, true);
                }
                if (mNoDataAwayLogo != null) {
                    loadImage(mNoDataAwayLogo, false);
                }
            }
        }
    }

    /**
     * Hides the team info, details header and score table in landscape and shows them in portrait,
     * going by mIsLandscape; the content lists are not touched.
     */
    private void hideHead() {
        int i = mIsLandscape ? View.GONE : View.VISIBLE;
        if (mTeamInfoContainer != null) {
            mTeamInfoContainer.setVisibility(i);
        }
        if (mDetailsHeaderLayout != null) {
            mDetailsHeaderLayout.setVisibility(i);
        }
        if (mTotalHeaderView != null) {
            mTotalHeaderView.setVisibility(i);
        }
    }

    /**
     * Fetches the play-by-play PlayState from a URL rebuilt by reset. The live flag picks
     * refresh(3000) over a single execute and is also what refreshable returns. onPreExecute and
     * onPostExecute do their one-time work only when reload is false.
     */
    private class PlayStateTask extends BaseFragment.BaseTask<PlayState> {

        private String mUrl;
        private boolean mIsReset;
        private boolean mIsLiveGame;

        public PlayStateTask(boolean isLiveGame) {
            this.mIsLiveGame = isLiveGame;
        }

        /**
         * Fills the playStatesUrl config template with the date parts and id; the task keeps that
         * URL until the next reset.
         */
        public void reset(String yyyy, String mm, String dd, String id) {
            mUrl = ConfigManager.getValue("playStatesUrl", null, new String[] { "yyyy", yyyy },
                    new String[] { "mm", mm }, new String[] { "dd", dd }, new String[] { "id", id });
        }

        public void setReset(boolean isReset) {
            mIsReset = isReset;
        }

        /**
         * A live game goes through refresh with 3000, and any other game runs once through
         * execute.
         */
        public void executeTask() {
            if (mIsLiveGame) {
                refresh(3000);
            } else {
                execute();
            }
        }

        /**
         * Returns the live flag for every result and error, failures included.
         */
        @Override
        protected boolean refreshable(final PlayState result, final TaskError error) {
            return mIsLiveGame;
        }

        /**
         * Returning true lets every run proceed; only a first, non-reset run swaps in the loading
         * view.
         */
        @Override
        protected boolean onPreExecute(boolean reload) {
            if (!reload) {
                if (!mIsReset)
                    showContentLoading();
            }
            return true;
        }

        @Override
        protected PlayState doInBackground() throws NotFoundException, ConnectionException, ParserException {

            // A new PlayState is created for each run and filled by CommonParser from mUrl.
            PlayState state = new PlayState();
            return CommonParser.parse(mUrl, state);
        }

        /**
         * Any failure, including one on a live refresh, swaps the lists for the no-data view.
         */
        @Override
        protected void onError(TaskError error, boolean reload) {
            showContent(false);
        }

        /**
         * On the first run it labels the tabs, loads the header logos and names, and on phones
         * shows a hint toast unless this is a reset. Every run then updates the score, the period
         * table and the play list.
         */
        @Override
        protected void onPostExecute(PlayState result, boolean reload) {

            if (result != null) {
                if (!reload) {
                    initMidTabs(result);
                    loadImage(mHomeTeamLogoHeaderView, true);
                    loadImage(mAwayTeamLogoHeaderView, false);
                    mHomeTeamHeaderView.setText(result.getAwayName());
                    mAwayTeamHeaderView.setText(result.getHomeName());
                    if (!mIsReset && DeviceUtil.isPhone(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.TOAST_MORE_DETAILS), Toast.LENGTH_LONG).show();
                    }
                }

                // The score prefers the Game's own team scores and falls back per side to the
                // parsed totals. It is shown away first: away 98 and home 102 give "98 : 102".
                String homeScore = null;
                String awayScore = null;
                if (mDetails instanceof Game) {
                    Game g = (Game) mDetails;
                    Team team = g.getAwayTeam();
                    if (team != null && !TextUtils.isEmpty(team.getScore())) {
                        awayScore = team.getScore();
                    }
                    team = g.getHomeTeam();
                    if (team != null && !TextUtils.isEmpty(team.getScore())) {
                        homeScore = team.getScore();
                    }
                }

                if (TextUtils.isEmpty(homeScore)) {
                    homeScore = result.getHomeTotalScore();
                }

                if (TextUtils.isEmpty(awayScore)) {
                    awayScore = result.getAwayTotalScore();
                }

                mScoreHeaderView.setText(awayScore + " : " + homeScore);

                showContent(true);
                initTotalHeader(result);

                // Run again so the shown list follows whichever tab is checked when the result
                // arrives.
                setPlayVisibility();
                if (mPlayStateAdapter != null) {
                    mPlayStateAdapter.reset(result.getAllQs());
                }
            } else {
                showContent(false);
            }
        }

    }

    /**
     * Fetches per-player totals with no loading view and ignores errors. On success it caches the
     * result in mTotalState for later tab switches and fills the adapter for the team chosen at
     * reset.
     */
    private class TotalStateTask extends BaseFragment.BaseTask<TotalState> {

        private String mUrl;

        private boolean mIsRefreshHomeTeam;

        /**
         * Uses the totalStatesUrl template with the same date parts and id as the play task, and
         * records which team's array to show.
         */
        public void reset(String yyyy, String mm, String dd, String id, boolean isRefreshHomeTeam) {
            this.mIsRefreshHomeTeam = isRefreshHomeTeam;
            mUrl = ConfigManager.getValue("totalStatesUrl", null, new String[] { "yyyy", yyyy },
                    new String[] { "mm", mm }, new String[] { "dd", dd }, new String[] { "id", id });
        }

        @Override
        protected boolean onPreExecute(boolean reload) {
            return true;
        }

        @Override
        protected TotalState doInBackground() throws NotFoundException, ConnectionException, ParserException {
            TotalState state = new TotalState();
            return CommonParser.parse(mUrl, state);
        }

        /**
         * An error leaves the screen as it is and mTotalState null, so the next team tab choice
         * retries the fetch.
         */
        @Override
        protected void onError(final TaskError error, final boolean reload) {
        }

        @Override
        protected void onPostExecute(TotalState result, boolean reload) {
            if (result != null) {
                mTotalState = result;
                if (mTotalStateAdapter != null) {
                    mTotalStateAdapter.reset(mIsRefreshHomeTeam ? result.getHomePlayers() : result.getAwayPlayers());
                }
            }
        }

    }

    /**
     * Caches one totals row's view lookups so recycled rows skip findViewById; it is stored as the
     * row's tag.
     */
    private class TotalItemHolder {

        public View container;

        public HeaderHorizontalScrollView scroll;

        public TextView player;

        public TextView time;

        public TextView toulan;

        public TextView faqiu;

        public TextView sanfen;

        public TextView lanban;

        public TextView zhugong;

        public TextView qiangduan;

        public TextView fenggai;

        public TextView shiwu;

        public TextView fangui;

        public TextView defen;

        public TotalItemHolder(View v) {
            container = v.findViewById(R.id.item_states_total_container);
            scroll = (HeaderHorizontalScrollView) v.findViewById(R.id.item_states_total_scroll);
            player = (TextView) v.findViewById(R.id.item_states_total_player_name);
            time = (TextView) v.findViewById(R.id.item_states_total_time);
            toulan = (TextView) v.findViewById(R.id.item_states_total_toulan);
            faqiu = (TextView) v.findViewById(R.id.item_states_total_faqiu);
            sanfen = (TextView) v.findViewById(R.id.item_states_total_sanfen);
            lanban = (TextView) v.findViewById(R.id.item_states_total_lanban);
            zhugong = (TextView) v.findViewById(R.id.item_states_total_zhugong);
            qiangduan = (TextView) v.findViewById(R.id.item_states_total_qiangduan);
            fenggai = (TextView) v.findViewById(R.id.item_states_total_fenggai);
            shiwu = (TextView) v.findViewById(R.id.item_states_total_shiwu);
            fangui = (TextView) v.findViewById(R.id.item_states_total_fangui);
            defen = (TextView) v.findViewById(R.id.item_states_total_defen);
        }
    }

    /**
     * Backs the totals list with a TotalPlayer array set by reset; a null array gives an empty
     * list.
     */
    private class TotalStateAdapter extends BothwayListViewAdapter {

        private TotalPlayer[] mPlayers;

        /**
         * Row colors alternate by position: even rows get mLightBg behind the row and
         * mLightBlackBg behind the name, odd rows get mDarkBg and black.
         */
        private int mDarkBg = Color.parseColor("#1D1D1D");
        private int mLightBg = Color.parseColor("#2A2A2A");
        private int mLightBlackBg = Color.parseColor("#191919");

        private Drawable mFirstTime;
        /**
         * The transparent drawable takes the point's bounds, so names without the marker keep the
         * same left inset as names with it.
         */
        private Drawable mNoFirstTime;

        public TotalStateAdapter(HeaderHorizontalScrollView headerScrollView) {
            super(headerScrollView);

            mFirstTime = getResources().getDrawable(R.drawable.comp_states_point);
            mFirstTime.setBounds(0, 0, mFirstTime.getIntrinsicWidth(), mFirstTime.getIntrinsicHeight());
            mNoFirstTime = new ColorDrawable(Color.TRANSPARENT);
            mNoFirstTime.setBounds(0, 0, mFirstTime.getIntrinsicWidth(), mFirstTime.getIntrinsicHeight());
        }

        public void reset(TotalPlayer[] players) {
            mPlayers = players;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPlayers == null ? 0 : mPlayers.length;
        }

        @Override
        public Object getItem(int position) {
            return mPlayers == null ? null : mPlayers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView through its TotalItemHolder tag, fills every stat cell through
         * getText, and returns the row paired with its scroll view for the base adapter.
         */
        @Override
        public ConvertViewAndScrollView getFullView(int position, View convertView, ViewGroup parent) {
            TotalItemHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_states_total, parent, false);
                holder = new TotalItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TotalItemHolder) convertView.getTag();
            }

            TotalPlayer p = mPlayers[position];
            int color = position % 2 == 0 ? mLightBg : mDarkBg;
            holder.container.setBackgroundColor(color);
            holder.player.setText(p.getName());
            // A player with a non-empty first value gets the point marker before the name.
            Drawable firstD = TextUtils.isEmpty(p.getFirst()) ? mNoFirstTime : mFirstTime;
            holder.player.setCompoundDrawables(firstD, null, null, null);
            color = position % 2 == 0 ? mLightBlackBg : Color.BLACK;
            holder.player.setBackgroundColor(color);
            holder.time.setText(getText(p.getTime()));

            holder.toulan.setText(getText(p.getTouLan()));
            holder.faqiu.setText(getText(p.getFaQiu()));
            holder.sanfen.setText(getText(p.getSanFen()));
            holder.lanban.setText(getText(p.getLanBan()));
            holder.zhugong.setText(getText(p.getZhuGong()));
            holder.qiangduan.setText(getText(p.getQiangDuan()));
            holder.fenggai.setText(getText(p.getFengGai()));
            holder.shiwu.setText(getText(p.getShiWu()));
            holder.fangui.setText(getText(p.getFanGui()));
            holder.defen.setText(getText(p.getDeFen()));
            return new ConvertViewAndScrollView(convertView, holder.scroll);
        }

        /**
         * Turns each "<br>" into a newline so a stat can span lines; for example "5-10<br>50%"
         * becomes two lines. Null and empty text pass through unchanged.
         */
        private String getText(String text) {
            if (!TextUtils.isEmpty(text) && text.contains("<br>")) {
                text = text.replace("<br>", "\n");
            }
            return text;
        }

    }

    /**
     * Caches one play row's view lookups, stored as the row's tag like the totals holder.
     */
    private class PlayItemHolder {

        public View container;

        public HeaderHorizontalScrollView scroll;

        public TextView time;

        public TextView team;

        public TextView player;

        public TextView play;

        public TextView ahead;

        public TextView score;

        public PlayItemHolder(View v) {
            container = v.findViewById(R.id.item_states_play_container);
            scroll = (HeaderHorizontalScrollView) v.findViewById(R.id.item_states_play_scroll);
            time = (TextView) v.findViewById(R.id.item_states_play_time);
            team = (TextView) v.findViewById(R.id.item_states_play_team);
            player = (TextView) v.findViewById(R.id.item_states_play_player);
            play = (TextView) v.findViewById(R.id.item_states_play_play);
            ahead = (TextView) v.findViewById(R.id.item_states_play_ahead);
            score = (TextView) v.findViewById(R.id.item_states_play_score);
        }
    }

    /**
     * Backs the play-by-play list with the PlayMessage array from getAllQs. Rows marked as period
     * nodes are drawn as black section headers with a blue period label in the time cell.
     */
    private class PlayStateAdapter extends BothwayListViewAdapter {

        private PlayMessage[] mMessages;

        private int mDarkBg = Color.parseColor("#1D1D1D");
        private int mLightBg = Color.parseColor("#2A2A2A");
        private int mLightBlackBg = Color.parseColor("#191919");

        private int mBlueColor = Color.parseColor("#27A1CA");

        public PlayStateAdapter(HeaderHorizontalScrollView headerScrollView) {
            super(headerScrollView);
        }

        public void reset(PlayMessage[] messages) {
            this.mMessages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessages == null ? 0 : mMessages.length;
        }

        @Override
        public Object getItem(int position) {
            return mMessages == null ? null : mMessages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ConvertViewAndScrollView getFullView(int position, View convertView, ViewGroup parent) {
            PlayItemHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_states_play, parent, false);
                holder = new PlayItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PlayItemHolder) convertView.getTag();
            }

            PlayMessage p = mMessages[position];

            // Regular rows alternate mLightBg and mDarkBg, and their time cell alternates
            // mLightBlackBg and black; a period node overrides both to black.
            int color = position % 2 == 0 ? mLightBg : mDarkBg;
            if (p.isQNode()) {
                color = Color.BLACK;
            }
            holder.container.setBackgroundColor(color);

            // The time text is set first and replaced below for a period node. Both branches set
            // the text and background colors, so a recycled row keeps no colors from its last use.
            holder.time.setText(p.getTime());
            if (!p.isQNode()) {
                color = position % 2 == 0 ? mLightBlackBg : Color.BLACK;
                holder.time.setBackgroundColor(color);
                holder.time.setTextColor(Color.WHITE);
            } else {
                String sumText;
                // Sums below 5 name a regular quarter. From 5 on the extra-period string gets sum
                // - 4, so 5 shows 1 and 6 shows 2.
                if (p.getSum() < 5) {
                    sumText = getString(R.string.STATES_PLAY_Q, p.getSum());
                } else {
                    sumText = getString(R.string.STATES_PLAY_JQ, p.getSum() - 4);
                }
                holder.time.setTextColor(mBlueColor);
                holder.time.setBackgroundColor(Color.BLACK);
                holder.time.setText(sumText);
            }
            // These cells are filled for every row, period nodes included.
            holder.team.setText(p.getTeam());
            holder.player.setText(p.getPlayer());
            holder.play.setText(p.getPlay());
            holder.ahead.setText(p.getAhead());
            holder.score.setText(p.getScroe());

            return new ConvertViewAndScrollView(convertView, holder.scroll);
        }

    }

}
