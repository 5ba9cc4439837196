/*
 * Shows one player's programs as a paged grid with pull-to-refresh and loading or error messages.
 * onViewCreated reads the player from the arguments and starts a ProgramsTask for page 0. Reaching
 * the end of the list calls onPagingRequested, which requests the next page, while a swipe calls
 * onRefresh, which drops everything and restarts from page 0. Each task appends its results to
 * mCurrentList, which the adapter holds by reference, and records the total page count that
 * hasMorePage checks. Taps on an item go to the hosting activity through Callback.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.game.Programs;
import com.garlavo.android.cntv.bean.league.Players;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.android.cntv.widget.listview.PagingLayout;
import com.garlavo.android.cntv.widget.listview.PagingRecyclerView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramListFragment extends CntvBaseFragment implements SwipeRefreshLayout.OnRefreshListener, PagingLayout.OnPagingRequestedListener {

    /**
     * Arguments key under which newInstance stores the Player and initComponent reads it back.
     */
    private static final String KEY_EXTRA_PLAYER = "ProgramListFragment.key.extra.player";

    private CNTVLoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PagingRecyclerView mPagingRecyclerView;
    /**
     * Programs loaded so far across all pages, in page order. The adapter is given this same list
     * object, so appending here and then notifying the adapter is enough to show new items.
     */
    private List<Program> mCurrentList = new ArrayList<>();
    /**
     * Zero-based index of the last page requested. It is incremented before each paging request
     * and reset to 0 on refresh.
     */
    private int mPageIndex = 0;
    /**
     * Total page count from the last response, or -1 while unknown; while it is -1, hasMorePage
     * always allows another request.
     */
    private int mTotalPage = -1;
    private ListAdapter mListAdapter;
    /**
     * Most recent task, kept so it can be destroyed on refresh or on view teardown; a paging
     * request replaces it with a new task without destroying the old one.
     */
    private ProgramsTask mProgramsTask;
    private View mMorePaging;
    private Callback mCallback;
    private Players.Player mPlayer;

    /**
     * Copies every entry of reference (which may be null) into a fresh Bundle and adds the player.
     * The caller's arguments, including the page that ProgramsTask reads, therefore reach this
     * fragment unchanged.
     */
    public static ProgramListFragment newInstance(Bundle reference, Players.Player player) {
        Bundle extra = new Bundle();
        if (reference != null) {
            extra.putAll(reference);
        }
        extra.putSerializable(KEY_EXTRA_PLAYER, player);
        ProgramListFragment fragment = new ProgramListFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is set only when the host implements Callback; otherwise item taps do
        // nothing.
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a tap after detaching does not reach the old host.
        mCallback = null;
        super.onDetach();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_pager_videos;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // initComponent must run first because it assigns mPlayer.
        mProgramsTask = new ProgramsTask(mPlayer.getId(), mPageIndex);
        mProgramsTask.execute();
    }

    @Override
    public void onDestroyView() {
        // Stops the pending load so its UI callbacks do not touch views that are being destroyed.
        if (mProgramsTask != null) {
            mProgramsTask.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // The old task is destroyed before the list is cleared, so a late result from it cannot be
        // appended after the reset.
        if (mProgramsTask != null) {
            mProgramsTask.destroy();
        }
        mCurrentList.clear();
        mListAdapter.notifyDataSetChanged();
        mPageIndex = 0;
        // Clears any loading state left by an interrupted next-page request.
        mPagingRecyclerView.setLoading(false);
        mProgramsTask = new ProgramsTask(mPlayer.getId(), mPageIndex);
        mProgramsTask.execute();
    }

    @Override
    public void onPagingRequested() {
        // When another page may exist, the index is advanced before the task is built, so the task
        // fetches the page after the last one requested; otherwise paging is switched off and no
        // task starts.
        boolean hasMorePage = hasMorePage(mPageIndex);
        if (hasMorePage) {
            mPagingRecyclerView.setMore(true);
            mPagingRecyclerView.setLoading(true);
            mProgramsTask = new ProgramsTask(mPlayer.getId(), ++mPageIndex);
            mProgramsTask.execute();
        } else {
            mPagingRecyclerView.setMore(false);
            mPagingRecyclerView.setLoading(false);
        }
    }

    private void initComponent(View view) {
        mPlayer = (Players.Player) getArguments().getSerializable(KEY_EXTRA_PLAYER);
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        mLoadingLayout.showLoading();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mPagingRecyclerView = (PagingRecyclerView) view.findViewById(R.id.video_recycler_view);
        // Two columns on phones, as judged by DeviceUtil, and three otherwise.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), DeviceUtil.isPhone(getActivity()) ? 2 : 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The last adapter position spans the whole row and every other position takes one
                // column; with 2 columns and 7 items, position 6 gets span 2.
                return position == mPagingRecyclerView.getAdapter().getItemCount() - 1 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mPagingRecyclerView.setLayoutManager(gridLayoutManager);
        // The more-pages indicator is inflated hidden and is made visible in onPostExecute only
        // once at least one program has loaded.
        mMorePaging = LayoutInflater.from(getContext()).inflate(R.layout.comp_more_page_loading, mPagingRecyclerView, false);
        mMorePaging.setVisibility(View.GONE);
        mPagingRecyclerView.setIndicator(mMorePaging);
        mPagingRecyclerView.setPagingEnabled(true);
        // mTotalPage is still -1 at this point, so paging starts out enabled.
        mPagingRecyclerView.setMore(hasMorePage(mPageIndex));
        mPagingRecyclerView.setOnPagingRequestedListener(this);
        mPagingRecyclerView.setAdapter(mListAdapter = new ListAdapter());
    }

    /**
     * True when page is below the known total or when the total is unknown; with mTotalPage 5,
     * page 4 gives true and page 5 gives false.
     */
    private boolean hasMorePage(int page) {
        return page < mTotalPage || mTotalPage == -1;
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final TextView description;
        private final TextView date;

        public Holder(View view) {
            super(view);
            view.setOnClickListener(this);
            image = (ImageView) view.findViewById(R.id.image);
            description = (TextView) view.findViewById(R.id.description);
            date = (TextView) view.findViewById(R.id.date);
        }

        @Override
        public void onClick(View v) {
            // The program comes from the tag set in reset, so a recycled holder reports the
            // program it currently shows.
            if (mCallback != null) {
                mCallback.watchProgram((Program) v.getTag());
            }
        }

        public void reset(Program program) {
            itemView.setTag(program);
            // Builds the image URL from the "programImageUrl" config entry, with imagePath
            // replaced by the program's big image.
            String imageUrl = ConfigManager.getValue("programImageUrl", null, new String[][]{{"imagePath", program.getBigImage()}});
            ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(getImageTaskContext(), imageUrl, image));
            description.setText(program.getDescription());
            date.setText(program.getReleaseDateFormat());
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<Holder> {

        private LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        private List<Program> mProgramList;

        public ListAdapter() {
        }

        /**
         * Stores the list reference without copying it; the caller must then call
         * notifyDataSetChanged.
         */
        public void setPrograms(List<Program> list) {
            mProgramList = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(mLayoutInflater.inflate(R.layout.comp_program_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.reset(getPrograms(position));
        }

        @Override
        public int getItemCount() {
            // Reports zero items until setPrograms is first called.
            return mProgramList != null ? mProgramList.size() : 0;
        }

        private Program getPrograms(int position) {
            return mProgramList != null ? mProgramList.get(position) : null;
        }
    }

    /**
     * Implemented by the hosting activity to open a tapped program.
     */
    public interface Callback {
        void watchProgram(Program program);
    }

    /**
     * Fetches one page for one player. Runs in the background; the UI callbacks then record
     * totalPages, append programs to mCurrentList and publish the list.
     */
    private class ProgramsTask extends BaseFragment.BaseTask<Programs> {

        private String playerId;
        private int indexPage;

        public ProgramsTask(String playerId, int indexPage) {
            this.playerId = playerId;
            this.indexPage = indexPage;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            return true;
        }

        @Override
        protected Programs doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The page comes from the arguments forwarded by newInstance. Its "feedKey" parameter
            // names the config entry whose URL template is filled with the player id, the page
            // index, a page size of 20 and type vod.
            Page page = getArguments().getParcelable(Extras.key(K.EXTRA.PAGE));
            String page_key = page.getParams().get("feedKey");
            String url = ConfigManager.getValue(page_key, null,
                    new String[]{"playerId", playerId},
                    new String[]{"indexPage", String.valueOf(indexPage)},
                    new String[]{"pageSize", "20"},
                    new String[]{"type", "vod"}
            );
            // The response is parsed into a Programs object, which is initialized with a date
            // pattern before it is returned.
            Programs programs = CommonParser.parse(url, new Programs(true));
            programs.initialize("yyyy-MM-dd  HH:mm");
            return programs;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            mLoadingLayout.hide();
            mSwipeRefreshLayout.setRefreshing(false);
            mPagingRecyclerView.setMore(false);
            mPagingRecyclerView.setLoading(false);
            // A message replaces the grid only when nothing has loaded yet; a failed later page
            // leaves the existing items visible with paging turned off.
            if (mCurrentList.size() == 0) {
                if (error == TaskError.CONNECTION_ERROR) {
                    mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
                } else {
                    mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_VIDEO));
                }
            }
        }

        @Override
        protected void onPostExecute(Programs programs, boolean isRefresh) {
            // The total is updated only when the response carries page info, so a response without
            // it keeps the previous value.
            if (programs.getPage() != null) {
                mTotalPage = programs.getPage().getTotalPages();
            }
            Program[] programs_array = programs.getPrograms();
            if (programs_array != null) {
                // Items are appended rather than replaced, so each page extends the list.
                Collections.addAll(mCurrentList, programs_array);
            }
            mLoadingLayout.hide();
            mSwipeRefreshLayout.setRefreshing(false);
            mPagingRecyclerView.setLoading(false);
            // If the list is still empty after this page, the indicator is hidden and the
            // empty-video message is shown instead.
            if (mCurrentList != null && mCurrentList.size() > 0) {
                mMorePaging.setVisibility(View.VISIBLE);
                mListAdapter.setPrograms(mCurrentList);
                mListAdapter.notifyDataSetChanged();
            } else {
                mMorePaging.setVisibility(View.GONE);
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_VIDEO));
            }
        }
    }

}
