/*
 * Shows a pull-to-refresh list of games for one date, fetched by a background task from a feed
 * address built from config values for the page. View creation reads the page from the arguments,
 * decides from config whether the task may keep refreshing, wires the adapter and starts the first
 * load. Pull gestures and the retry control on the error view call the same refresh. The task
 * reports begin, end and failure to an optional listener, fills the adapter on success and places
 * an error view into the list on failure. Selecting an available game updates the shared games
 * context, notifies the selection listener and redraws the rows.
 */
package com.garlavo.android.cntv.fragment.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.component.adapter.GamesAdapter;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.pulltorefresh.PullToRefreshBase;
import com.garlavo.android.cntv.widget.pulltorefresh.PullToRefreshListView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.fragment.BaseFragment;

public class SchedulesFragment extends CntvBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mPullRefreshListView;

    private ListView mListView;

    private GamesAdapter mAdapter;

    private GamesAdapter.GamesContext mGamesContext;

    private LoadingView mEmptyView;

    /**
     * Records whether the error view is attached, so showError sets it only once until refresh
     * clears it.
     */
    private boolean mHasEmptyView;

    private ScheduleTask mScheduleTask;

    /**
     * Page config flag. It is combined with the arguments' date-refresh flag to give the task's
     * refreshable answer.
     */
    private boolean mIsRefreshable;

    private String mPageId;

    private OnSchedulesRefreshListner mSchedulesRefreshListner;

    private OnGameSelectedListener mSchedulesListner;

    /**
     * onBeginRefreshing fires before each fetch, onEndRefreshing after a result arrives, and
     * onFailedRefreshing on an error.
     */
    public interface OnSchedulesRefreshListner {

        public void onBeginRefreshing();

        public void onEndRefreshing();

        public void onFailedRefreshing();

    }

    public interface OnGameSelectedListener {
        void onGameSelected(Game game);
    }

    @Override
    protected int getLayout() {
        return R.layout.comp_schedules_list;
    }

    @Override
    protected void onFinishCreateView(View convertView, Bundle savedInstanceState) {
        // The page argument is required: its id keys the config lookups here and in the task.
        Page page = getArguments().getParcelable(Extras.key(K.PARAMS.PAGE));
        mPageId = page.getId();
        mIsRefreshable = ParseUtil.parseBoolean(ConfigManager.getValue("isFeedRefreshable", mPageId));
        mHasEmptyView = false;
        // The root view of the layout is the pull-to-refresh list itself.
        mPullRefreshListView = (PullToRefreshListView) convertView;
        mPullRefreshListView.getHeader().setTextColor(Color.BLACK);
        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new GamesAdapter(this, getGamesContext());
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Views are dropped and the task is destroyed together with the view. The adapter and
        // listeners remain until onDestroy, and late callbacks skip view work through their null
        // checks.
        mListView = null;
        mPullRefreshListView = null;
        if (null != mScheduleTask) {
            mScheduleTask.destroy();
            mScheduleTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mAdapter = null;
        if (null != mScheduleTask) {
            mScheduleTask.destroy();
            mScheduleTask = null;
        }

        mSchedulesListner = null;
        mSchedulesRefreshListner = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The adapter item is read at pos - 1, so tapping list position 3 selects adapter item 2.
        Game g = mAdapter.getItem(pos - 1);
        // Only games with a nonzero gs value that also report available can be selected. Other
        // taps are ignored without feedback.
        if (g.getGs() != 0 && g.isAvailable()) {
            if (mGamesContext != null) {
                mGamesContext.setSelectedGameId(g.getId());
            }
            if (mSchedulesListner != null) {
                mSchedulesListner.onGameSelected(g);
            }
            if (mAdapter != null) {
                // Redraws the rows so they reflect the selected id just stored in the context.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    /**
     * Reaches the adapter only if called before onFinishCreateView, because the adapter is built
     * with whatever getGamesContext returns at that point. Later calls only change where
     * onItemClick records the selection.
     */
    public void setGamesContext(GamesAdapter.GamesContext context) {
        mGamesContext = context;
    }

    public void setOnGameSelectedListener(OnGameSelectedListener listner) {
        mSchedulesListner = listner;
    }

    public void setOnSchedulesRefreshListner(OnSchedulesRefreshListner listner) {
        mSchedulesRefreshListner = listner;
    }

    /**
     * Reuses one task across refreshes. It clears any error view, then resets the task with the
     * date argument and the combined flag before starting it.
     */
    public void refresh() {
        if (null == mScheduleTask) {
            mScheduleTask = new ScheduleTask();
        }
        if (null != mListView) {
            mListView.setEmptyView(null);
            mHasEmptyView = false;
        }
        String date = null;
        boolean isRefresh = mIsRefreshable;
        final Bundle bundle = getArguments();
        if (null != bundle) {
            date = bundle.getString(Extras.key(com.garlavo.android.cntv.K.SCHEDULES.DATE_STRING));
            // The task's refreshable answer is true only when both the page config and this
            // argument allow it. With no arguments, the config flag alone decides.
            isRefresh &= bundle.getBoolean(Extras.key(com.garlavo.android.cntv.K.SCHEDULES.DATE_REFRESH));
        }
        mScheduleTask.reset(date, isRefresh);
        // Multiplied by 1000, so a config value of 30 is passed as 30000. A missing or non-numeric
        // value makes parseInt throw NumberFormatException.
        int sessionPollInterval = Integer.parseInt(ConfigManager.getValue("sessionPollInterval")) * 1000;
        mScheduleTask.refresh(sessionPollInterval);
    }

    public void notifyDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public GamesAdapter.GamesContext getGamesContext() {
        if (null == mGamesContext) {
            // Built lazily from the display-scores setting when no context was supplied
            // beforehand.
            mGamesContext = new GamesAdapter.GamesContext(SettingsUtil.isDisplayScores(getActivity()));
        }
        return mGamesContext;
    }

    private void showError(boolean connectionError) {
        // Task callbacks can arrive after the fragment is destroyed, and then nothing is touched.
        if (isDestroyed()) {
            return;
        }
        if (null != mPullRefreshListView) {
            mPullRefreshListView.onRefreshComplete();
        }
        // The error view is set only once until the next refresh clears it, so repeated failures
        // do not replace it.
        if (null != mListView && !mHasEmptyView) {
            mListView.setEmptyView(getEmptyView(connectionError));
            mHasEmptyView = true;
        }
    }

    private View getEmptyView(boolean connectionError) {
        // A single error view is inflated and reused, and its retry control reruns refresh.
        if (null == mEmptyView) {
            LoadingView emptyView = LoadingView.inflate(getActivity(), R.layout.comp_loading);
            emptyView.setErrorMessage(R.string.NO_GAME_DATA);
            emptyView.showError();
            emptyView.setOnRetryListener(new LoadingView.OnRetryListener() {
                @Override
                public void onRetry(View v) {
                    refresh();
                }
            });
            mEmptyView = emptyView;
        }
        // Connection errors show the retry control; any other error shows the no-data message
        // instead.
        mEmptyView.setSupportErrorMessageView(!connectionError);
        mEmptyView.setSupportRetryView(connectionError);
        return mEmptyView;
    }

    private class ScheduleTask extends BaseFragment.BaseTask<Games> {

        private String mFeed;

        private boolean mIsRefresh;

        public void reset(String date, boolean isRefreshable) {
            // Looks up the config entry named by the page's feed key and fills it with the current
            // category id, passing the date under the date parameter.
            mFeed = ConfigManager.getValue(ConfigManager.getValue("feedKey", mPageId), null, SettingsUtil.getCategoryId(getActivity()), new String[] { "date", date });
            mIsRefresh = isRefreshable;
        }

        @Override
        protected boolean refreshable(Games value, TaskError taskError) {
            // Ignores both the value and the error; the flag stored by reset alone decides.
            return mIsRefresh;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            if (null != mSchedulesRefreshListner) {
                mSchedulesRefreshListner.onBeginRefreshing();
            }
            // Never vetoes the run; it only notifies the listener first.
            return true;
        }

        @Override
        protected Games doInBackground() throws NotFoundException, ConnectionException, ParserException {
            Games value = CommonParser.parse(mFeed, new Games());
            if (null != value) {
                Game[] tmpGames = value.getGames();
                // A missing or empty games array turns the result into null, so the adapter never
                // receives a Games with no games.
                if (null == tmpGames || tmpGames.length == 0) {
                    value = null;
                }
            }
            return value;
        }

        @Override
        protected void onError(TaskError taskError, boolean isRefresh) {
            if (null != mSchedulesRefreshListner) {
                mSchedulesRefreshListner.onFailedRefreshing();
            }
            // Only CONNECTION_ERROR counts as a connection error; every other error shows the
            // no-data message.
            showError(taskError == TaskError.CONNECTION_ERROR);
        }

        @Override
        protected void onPostExecute(Games value, boolean isRefresh) {
            if (null != mPullRefreshListView) {
                mPullRefreshListView.onRefreshComplete();
            }
            if (null != mSchedulesRefreshListner) {
                mSchedulesRefreshListner.onEndRefreshing();
            }
            // The adapter is updated only while the view exists, so results arriving after
            // onDestroyView are dropped. A null value is passed straight to setGames.
            if (null != mListView && null != mAdapter) {
                mAdapter.setGames(value);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
