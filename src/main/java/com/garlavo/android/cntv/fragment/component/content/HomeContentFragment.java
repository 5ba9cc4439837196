/*
 * Builds a home screen from a schedules child fragment and a horizontal strip of highlight videos
 * loaded in the background from a configured feed URL. One GamesContext, holding the score-display
 * setting and the selected game, is shared by every schedules fragment this class creates. A
 * score-changed broadcast or a collapse of the details page updates that context and asks the
 * schedules fragment to redraw. readFeeds has to run before any HighlightTask starts so the task
 * has its URL. Picking a game or a video opens the details page with the item as a Serializable
 * argument, and the title bars refresh either part or switch to another page.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.MainActivity;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.game.Programs;
import com.garlavo.android.cntv.component.adapter.GamesAdapter;
import com.garlavo.android.cntv.component.adapter.ProgramsAdapter;
import com.garlavo.android.cntv.fragment.CntvBaseContentFragment;
import com.garlavo.android.cntv.fragment.component.SchedulesFragment;
import com.garlavo.android.cntv.util.BroadcastHelper;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.HorizontalListView;
import com.garlavo.android.cntv.widget.TitleBar;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.fragment.BaseFragment;

public class HomeContentFragment extends CntvBaseContentFragment {

    private TitleBar mTitleBar;
    private HorizontalListView mVideosView;
    private TitleBar mVideoBar;
    private LoadingView mLoadingView;
    /**
     * Passed to addScheduleFragment, which uses an empty Bundle in its place while it is null.
     */
    private Bundle mScheduleBundle;
    private SchedulesFragment mSchedulesFragment;

    private String mHighlightFeedUrl;
    private ProgramsAdapter mHighlightsAdapter;

    /**
     * Created on the first addScheduleFragment call and handed to each later SchedulesFragment, so
     * the score setting and selected game outlast a schedules refresh.
     */
    private GamesAdapter.GamesContext mGamesContext;
    private BroadcastHelper mBroadcastHelper;
    /**
     * The highlight load started last; every restart destroys it before a new task replaces it.
     */
    private HighlightTask mVideoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check stops a repeated onCreate on the same instance from registering a second
        // receiver; onDestroy unregisters it and clears the field.
        if (mBroadcastHelper == null) {
            mBroadcastHelper = new BroadcastHelper(getActivity());
            mBroadcastHelper.register(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Before the first schedules fragment is added there is no context to update,
                    // so the broadcast is ignored.
                    if (mGamesContext != null) {
                        mGamesContext.setDisplayScore(SettingsUtil.isDisplayScores(context));
                        notifySchedulesDataSetChanged();
                    }
                }
            }, new IntentFilter(Extras.key(K.BROADCAST.ACTION_SCORE_CHANGED)));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.page_content_home;
    }


    @Override
    protected String getQosPageName() {
        return DeviceUtil.isPhone(getActivity()) ? "LatestPage" : "HomePage";
    }


    @Override
    protected void onFinishCreateView(View rootView, Bundle savedInstanceState) {
        // Must come before the HighlightTask started below, whose doInBackground parses
        // mHighlightFeedUrl.
        readFeeds();

        mTitleBar = (TitleBar) rootView.findViewById(R.id.home_content_title_bar);
        mTitleBar.reset(R.string.TITLE_BAR_TITLE_NEW_GAME, !DeviceUtil.isPhone(getActivity()), new TitleBar.EventsListener() {
            @Override
            public void onRefreshButtonClicked(TitleBar titleBar) {
                // Refreshing swaps in a brand-new SchedulesFragment instead of reloading the
                // existing one.
                addScheduleFragment(mScheduleBundle);
            }

            @Override
            public void onScrollToFirst(TitleBar titleBar) {

            }

            @Override
            public void onMenuButtonClicked(TitleBar titleBar) {
                showPage("SchedulesPage");
            }
        });

        addScheduleFragment(mScheduleBundle);

        mVideosView = (HorizontalListView) rootView.findViewById(R.id.home_content_videos_hlv);
        mVideoBar = (TitleBar) rootView.findViewById(R.id.home_content_video_bar);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.home_content_videos_loading);

        // The video bar, loading view and list are each null-checked, so a layout without the
        // video strip still works; the task is only started when the list exists.
        if (mVideoBar != null) {
            mVideoBar.reset(R.string.TITLE_BAR_TITLE_MOMENTS, true, new TitleBar.EventsListener() {
                @Override
                public void onRefreshButtonClicked(TitleBar titleBar) {
                    destroyVideoTask();
                    mVideoTask = new HighlightTask();
                    mVideoTask.execute();
                }

                @Override
                public void onScrollToFirst(TitleBar titleBar) {
                    mVideosView.scrollTo(0);
                }

                @Override
                public void onMenuButtonClicked(TitleBar titleBar) {
                    showPage("ShowsPage");
                }
            });
        }

        if (mLoadingView != null) {
            mLoadingView.setErrorMessage(R.string.NO_GAME_DATA);
            mLoadingView.setSupportErrorMessageView(false);
            // A retry follows the same steps as a refresh from the video bar: destroy the current
            // task, then run a new one.
            mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    destroyVideoTask();
                    mVideoTask = new HighlightTask();
                    mVideoTask.execute();
                }
            });
            // Starts in the content state; HighlightTask.onPreExecute switches it to loading when
            // the task runs.
            mLoadingView.showContent();
        }

        if (mVideosView != null) {
            mVideosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position is read back from the list's own adapter, and the
                    // Program found there is passed to the details page under the details key.
                    ProgramsAdapter adapter = (ProgramsAdapter) parent.getAdapter();
                    Program p = (Program) adapter.getItem(position);
                    Bundle argument = new Bundle();
                    argument.putSerializable(Extras.key(K.DETAILS.DETAILS), p);
                    expandDetailsPage(argument);
                }
            });
            mVideosView.setColumnWidth(17);
            mHighlightsAdapter = new ProgramsAdapter(this, R.layout.item_highlights);
            mVideosView.setAdapter(mHighlightsAdapter);
            // Destroys any task left over from an earlier view creation before starting the first
            // load for this view.
            destroyVideoTask();
            mVideoTask = new HighlightTask();
            mVideoTask.execute();
        }
    }

    private void showPage(String pageId) {
        final Activity actvity = getActivity();
        if (actvity instanceof MainActivity) {
            ((MainActivity) actvity).showPage(pageId);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver and the highlight task are stopped before super.onDestroy, so neither can
        // call back into a destroyed fragment.
        if (mBroadcastHelper != null) {
            mBroadcastHelper.destroy();
            mBroadcastHelper = null;
        }

        destroyVideoTask();
        if (mHighlightsAdapter != null) mHighlightsAdapter.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Views go away with the view hierarchy while the adapter and games context stay; every
        // callback that touches these views null-checks them first.
        mTitleBar = null;
        mVideoBar = null;
        mVideosView = null;
        super.onDestroyView();
    }

    @Override
    protected void onDetailsCollapsed() {
        // Clearing the selected game when the details page closes, then redrawing, removes the
        // selection from the schedule list.
        if (mGamesContext != null) {
            mGamesContext.setSelectedGameId(null);
            notifySchedulesDataSetChanged();
        }
    }

    private void readFeeds() {
        // Read highlights.
        mHighlightFeedUrl = ConfigManager.getValue("highlightVideoUrl", null,
                SettingsUtil.getCategoryId(getActivity()),
                new String[]{"indexPage", "0"},
                new String[]{"pageSize", "20"},
                new String[]{"type", "vod"});
    }

    private void destroyVideoTask() {
        if (mVideoTask != null) mVideoTask.destroy();
    }

    private void notifySchedulesDataSetChanged() {
        if (mSchedulesFragment != null) mSchedulesFragment.notifyDataSetChanged();
    }

    private void addScheduleFragment(Bundle arguments) {
        // A new SchedulesFragment is built on every call; the replace below removes the previous
        // one from the container.
        mSchedulesFragment = new SchedulesFragment();
        if (mGamesContext == null) {
            mGamesContext = new GamesAdapter.GamesContext(SettingsUtil.isDisplayScores(getActivity()));
        }

        mSchedulesFragment.setGamesContext(mGamesContext);

        // A tapped game opens the details page the same way a tapped video does, with the Game
        // under the details key.
        mSchedulesFragment.setOnGameSelectedListener(new SchedulesFragment.OnGameSelectedListener() {
            @Override
            public void onGameSelected(Game clickedGame) {
                Bundle argument = new Bundle();
                argument.putSerializable(Extras.key(K.DETAILS.DETAILS), clickedGame);
                expandDetailsPage(argument);
            }
        });
        mSchedulesFragment.setOnSchedulesRefreshListner(new SchedulesFragment.OnSchedulesRefreshListner() {
            @Override
            public void onBeginRefreshing() {
                if (mTitleBar != null) mTitleBar.beginRefreshing();
            }

            @Override
            public void onEndRefreshing() {
                if (mTitleBar != null) mTitleBar.endRefreshing();
            }

            // A failed refresh also ends the title bar spinner, so it does not keep spinning after
            // an error.
            @Override
            public void onFailedRefreshing() {
                if (mTitleBar != null) mTitleBar.endRefreshing();
            }
        });
        if (arguments == null) arguments = new Bundle();

        // This fragment must have arguments here; only the page entry is copied into the schedules
        // fragment's Bundle, and nothing is added when it is absent.
        final Page page = getArguments().getParcelable(Extras.key(com.garlavo.framework.K.PARAMS.PAGE));
        if (page != null) arguments.putParcelable(Extras.key(com.garlavo.framework.K.PARAMS.PAGE), page);


        mSchedulesFragment.setArguments(arguments);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.home_schedule_fragment_container, mSchedulesFragment);
        ft.commit();
    }

    /**
     * Loads the highlight feed: onPreExecute shows the spinner and loading view, doInBackground
     * parses the feed into Programs, and onError or onPostExecute puts the views back.
     */
    private class HighlightTask extends BaseFragment.BaseTask<Programs> {

        @Override
        protected boolean onPreExecute(boolean pullToRefresh) {
            if (mVideoBar != null) mVideoBar.beginRefreshing();
            if (mLoadingView != null) mLoadingView.showLoading();
            return true;
        }

        @Override
        protected Programs doInBackground() throws NotFoundException, ConnectionException, ParserException {
            Programs programs = new Programs(true);
            // Parse failures surface as the declared exceptions, which reach onError rather than
            // onPostExecute.
            return CommonParser.parse(mHighlightFeedUrl, programs);
        }

        @Override
        protected void onError(TaskError taskError, boolean pullToRefresh) {
            if (mVideoBar != null) mVideoBar.endRefreshing();
            // Any error switches the loading view to the error view so a retry is offered.
            if (mLoadingView != null) {
                mLoadingView.showError();
            }
        }

        @Override
        protected void onPostExecute(Programs result, boolean pullToRefresh) {
            // After the fragment is destroyed the result is dropped. Once the view is gone only
            // the loading view is reset, and a null result leaves the adapter's current programs
            // in place.
            if (isDestroyed()) return;
            if (mLoadingView != null) mLoadingView.showContent();
            if (mVideosView == null) return;
            if (mVideoBar != null) mVideoBar.endRefreshing();
            if (result != null) mHighlightsAdapter.setPrograms(result.getPrograms(), false);
        }
    }
}
