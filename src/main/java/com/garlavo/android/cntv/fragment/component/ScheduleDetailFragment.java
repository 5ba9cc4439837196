/*
 * Shows the game schedule for the date given in the fragment arguments as a swipe-to-refresh list.
 * Once the view exists, onViewCreated builds the list, registers a receiver and starts a
 * ScheduleTask. The task parses the configured game URL into Games, turns them into HomeItems and
 * hands them to ScheduleAdapter, or shows a message in the loading layout on error. Each refresh
 * destroys the held task and starts a new one, while the receiver only rebinds the rows already
 * held. Tapping a game row forwards that Game to the host's Callback when the host implements one.
 */
package com.garlavo.android.cntv.fragment.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.home.HomeItem;
import com.garlavo.android.cntv.bean.home.HomeViews;
import com.garlavo.android.cntv.component.HomeViewHolder;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.android.cntv.util.ReceiverHelper;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailFragment extends CntvBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Views and the adapter are set in initComponent and stay null until onViewCreated has run.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CNTVLoadingLayout mLoadingLayout;
    private ScheduleAdapter mScheduleAdapter;
    /**
     * The task started last by executeTask; onDestroyView destroys it together with the view.
     */
    private ScheduleTask mScheduleTask;

    /**
     * Set only while attached and only if the host implements Callback, so taps on games do
     * nothing otherwise.
     */
    private Callback mCallback;

    public interface Callback {
        void showDetails(IDetails details);
    }

    /**
     * Rebinds every row from the games already held without running a new task; each rebind reads
     * SettingsUtil.isDisplayScores again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (mScheduleAdapter != null) {
                mScheduleAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional here: a host that is not a Callback leaves mCallback null instead
        // of failing.
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_latest_game;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, which ties the receiver to the view's
        // lifetime.
        ReceiverHelper.registerScoreChanged(getActivity(), mBroadcastReceiver);
        initComponent(view);
        // Must follow initComponent, because the task callbacks use the swipe layout, loading
        // layout and adapter that it sets.
        executeTask();
    }

    @Override
    public void onDestroyView() {
        ReceiverHelper.unregister(getActivity(), mBroadcastReceiver);
        if (mScheduleTask != null) {
            mScheduleTask.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared again in onPostExecute and onError.
        mSwipeRefreshLayout.setRefreshing(true);
        executeTask();
    }

    private void initComponent(View view) {
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is made for each view and kept in mScheduleAdapter so task results and the
        // receiver can reach it.
        listView.setAdapter(mScheduleAdapter = new ScheduleAdapter());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        // The loading state stays until onPostExecute hides it or onError replaces it with a
        // message.
        mLoadingLayout.showLoading();
    }

    /**
     * Any held task is destroyed before a new one replaces it, so a refresh never leaves two tasks
     * held; the refresh interval comes from the scheduleInterval config value through
     * parseInterval.
     */
    private void executeTask() {
        if (mScheduleTask != null) {
            mScheduleTask.destroy();
        }
        mScheduleTask = new ScheduleTask();

        mScheduleTask.refresh(parseInterval(ConfigManager.getValue("scheduleInterval")));
    }

    /**
     * Loads one day's Games in the background; the methods below override BaseTask hooks.
     */
    private class ScheduleTask extends BaseFragment.BaseTask<Games> {

        /**
         * Null when the fragment has no arguments, and then the URL's date parameter is null too.
         */
        private String date;

        public ScheduleTask() {
            super();
            // Arguments are read each time a task is built, so every refresh uses the date they
            // hold at that moment.
            Bundle args = getArguments();
            date = args != null ? args.getString(Extras.key(K.SCHEDULES.DATE_STRING)) : null;
        }

        @Override
        protected boolean onPreExecute(boolean forceRefresh) {
            // No precondition is checked, so every run proceeds to loading.
            return true;
        }

        @Override
        protected Games doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The date fills the "date" parameter of the configured gameUrl value, and the
            // response is parsed into a fresh Games object.
            return CommonParser.parse(
                    ConfigManager.getValue(
                            "gameUrl",
                            null,
                            new String[][]{
                                    new String[]{"date", date}
                            }
                    ), new Games()
            );
        }

        @Override
        protected void onError(TaskError error, boolean forceRefresh) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Only a connection error gets the network message; any other TaskError shows the
            // empty-schedule message.
            if (error == TaskError.CONNECTION_ERROR) {
                mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
            } else {
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_GAME_STATE));
            }
        }

        @Override
        protected void onPostExecute(Games games, boolean forceRefresh) {
            mSwipeRefreshLayout.setRefreshing(false);
            mLoadingLayout.hide();

            // The Games are turned into HomeItems whose getType() picks the row layout in the
            // adapter.
            List<HomeItem> gameList = new ArrayList<>();
            gameList.addAll(HomeItem.HomeItemHelper.newItems(games));

            // Guards against a result arriving while no adapter has been created.
            if (mScheduleAdapter != null) {
                mScheduleAdapter.setGames(gameList);
                mScheduleAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected boolean validate(Games result) {
            // A result is valid only if it holds at least one game; a null result, a null array
            // and an empty array all fail.
            return result != null && result.getGames() != null && result.getGames().length > 0;
        }

        @Override
        protected boolean refreshable(Games result, TaskError error) {
            // True only for a valid result in which some game has getGs() of 0 or 1, and then only
            // if CommonUtil.isScheduleRefreshable accepts the date. The first such game decides.
            // Example: games with getGs() 2 then 1 match on the second, and the date check gives
            // the answer.
            if (validate(result)) {
                for (Game game : result.getGames()) {
                    if (game.getGs() == 1 || game.getGs() == 0) {
                        return CommonUtil.isScheduleRefreshable(date);
                    }
                }
            }
            return false;
        }

    }

    /**
     * Binds HomeItems to HomeViewHolders and acts as the click listener for every holder it
     * creates.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter<HomeViewHolder> implements View.OnClickListener {
        private HomeViews mHomeViews;
        private LayoutInflater mLayoutInflater;

        public ScheduleAdapter() {
            mHomeViews = new HomeViews();
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        public void setGames(List<HomeItem> games) {
            mHomeViews.setGames(games);
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HomeViewHolder holder;
            // Only game and event game items are handled. Any other type reported by a HomeItem
            // throws, so a new item type needs a case here.
            switch (viewType) {
                case HomeItem.TYPE_GAME:
                    holder = new HomeViewHolder.GameHolder(
                            getImageTaskContext(),
                            mLayoutInflater.inflate(R.layout.content_detail_list_item_game, parent, false),
                            this
                    );
                    break;
                case HomeItem.TYPE_EVENT_GAME:
                    holder = new HomeViewHolder.EventHolder(
                            getImageTaskContext(),
                            mLayoutInflater.inflate(R.layout.content_detail_list_item_event_game, parent, false),
                            this
                    );
                    break;
                default:
                    throw new IllegalArgumentException("can not match viewType:" + viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(HomeViewHolder holder, int position) {
            // The score setting is read on every bind, so a rebind reflects a changed setting.
            holder.reset(getItem(position), SettingsUtil.isDisplayScores(getActivity()));
        }

        @Override
        public int getItemCount() {
            return mHomeViews != null ? mHomeViews.getSize() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own type selects the layout in onCreateViewHolder.
            return getItem(position).getType();
        }

        public HomeItem getItem(int position) {
            return mHomeViews != null ? mHomeViews.getItem(position) : null;
        }

        @Override
        public void onClick(View v) {
            // Taps after detach are ignored, as are views with no tag or a tag that is not a Game.
            if (mCallback != null) {
                Object object = v.getTag();
                if (object != null && object instanceof Game) {
                    mCallback.showDetails((Game) object);
                }
            }
        }
    }

}
