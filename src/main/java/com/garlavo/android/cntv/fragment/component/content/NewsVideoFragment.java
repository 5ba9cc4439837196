/*
 * Shows a list of news videos loaded from the URL configured under "newsVideoUrl", with a loading
 * layout covering the loading, error and empty states. newInstance stores an auto-play flag in the
 * arguments. On tablets with auto-play, a successful first load highlights row 0 and asks the
 * Callback to play the first video, while a failure or empty result calls watchVideos(null). Row
 * clicks hand the tagged video to the Callback. onAttach picks the Callback: on phones the
 * activity, otherwise the parent fragment first and then the activity.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.home.HomeItem;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.component.HomeViewHolder;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.List;

public class NewsVideoFragment extends CNTVBaseTrackingFragment {

    //==========================================
    // Static
    //==========================================
    private static final String KEY_AUTO_PLAY = "NewsVideoFragment.key.auto_play";

    /**
     * The flag is kept in the arguments bundle, so it survives fragment recreation. Each reader
     * defaults it to false when it is absent.
     */
    public static NewsVideoFragment newInstance(boolean autoPlay){
        NewsVideoFragment fragment = new NewsVideoFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_AUTO_PLAY, autoPlay);
        fragment.setArguments(args);

        return fragment;
    }

    //==========================================
    // Params
    //==========================================

    private VideoNewsRecyclerViewAdapter mVideoNewsAdapter;
    private VideoNewsTask mVideoNewsTask;
    private CNTVLoadingLayout mLoadingLayout;
    private Callback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On phones the activity is cast without a check, so it must implement Callback. On
        // tablets the parent fragment is preferred, which is how NewsVideoFragmentTablet, hosting
        // this as a child, receives selections.
        if(DeviceUtil.isPhone(context)){
            mCallback = (Callback) context;
        }else if(getParentFragment() instanceof Callback){
            mCallback = (Callback) getParentFragment();
        }else if(context instanceof Callback){
            mCallback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    protected String getPageName() {
        return "NewsPage";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_news;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);

        // The task starts after initComponent because its callbacks use mLoadingLayout and
        // mVideoNewsAdapter.
        mVideoNewsTask = new VideoNewsTask();
        mVideoNewsTask.execute();
    }

    @Override
    public void onDestroyView() {
        if (mVideoNewsTask != null) {
            mVideoNewsTask.destroy();
        }
        super.onDestroyView();
    }

    //==========================================
    // Private Method
    //==========================================

    private void initComponent(View view){
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        mLoadingLayout.showLoading();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mVideoNewsAdapter= new VideoNewsRecyclerViewAdapter();
        recyclerView.setAdapter(mVideoNewsAdapter);
    }

    //==========================================
    // Inner Class
    //==========================================

    private class VideoNewsTask extends BaseFragment.BaseTask<NewsVideos> {

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // The loading overlay reappears at the start of every run, including a refresh.
            mLoadingLayout.showLoading();
            return true;
        }

        @Override
        protected NewsVideos doInBackground() throws NotFoundException, ConnectionException, ParserException {
            return CommonParser.parse(ConfigManager.getValue("newsVideoUrl"), new NewsVideos());
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            // A connection failure shows the network message, and every other TaskError shows the
            // empty feed message.
            if(error == TaskError.CONNECTION_ERROR) {
                mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
            }else{
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_FEED_DATA));
            }

            boolean autoPlay = getArguments() != null && getArguments().getBoolean(KEY_AUTO_PLAY, false);
            // A tablet auto-play host gets watchVideos(null) on failure, which lets
            // NewsVideoFragmentTablet drop its loading indicator without opening a video.
            if (!DeviceUtil.isPhone(getActivity()) && autoPlay) {
                mCallback.watchVideos(null);
            }
        }

        @Override
        protected void onPostExecute(NewsVideos result, boolean refresh) {
            // A null array and a zero-length array are both treated as empty data.
            if (result.getNewsVideos() != null && result.getNewsVideos().length > 0) {

                // loading
                mLoadingLayout.hide();

                // play the first video after loading complete
                boolean autoPlay = getArguments() != null && getArguments().getBoolean(KEY_AUTO_PLAY, false);

                // video list
                mVideoNewsAdapter.setIndex(autoPlay ? 0 : -1);
                // setIndex(0) highlights the first row, matching the video auto-played below. -1
                // matches no position, so nothing is highlighted.
                mVideoNewsAdapter.setNewsVideos(HomeItem.HomeItemHelper.newItems(result));
                mVideoNewsAdapter.notifyDataSetChanged();

                // auto play
                if (!refresh && !DeviceUtil.isPhone(getActivity())) {
                    if (autoPlay) {
                        mCallback.watchVideos(result.getNewsVideos()[0]);
                    }
                }

            }else {
                // An empty result still reports null to a tablet auto-play host, just as a failure
                // does.
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_GAME));

                boolean autoPlay = getArguments() != null && getArguments().getBoolean(KEY_AUTO_PLAY, false);
                if (!DeviceUtil.isPhone(getActivity())) {
                    if (autoPlay) {
                        mCallback.watchVideos(null);
                    }
                }
            }
        }
    }

    private class VideoNewsRecyclerViewAdapter extends RecyclerView.Adapter<HomeViewHolder.NewVideosHolder> implements View.OnClickListener{

        private List<HomeItem> mNewsVideos;
        private LayoutInflater mLayoutInflater;
        /**
         * Position highlighted on tablets, with -1 meaning none. It is 0 until setIndex is first
         * called.
         */
        private int index;

        public void setIndex(int index){
            this.index = index;
        }

        public VideoNewsRecyclerViewAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        public void setNewsVideos(List<HomeItem> newsVideos){
            mNewsVideos = newsVideos;
        }

        @Override
        public HomeViewHolder.NewVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeViewHolder.NewVideosHolder(getImageTaskContext(),
                    mLayoutInflater.inflate(R.layout.comp_news_video_item, parent, false), this);
        }

        @Override
        public void onBindViewHolder(HomeViewHolder.NewVideosHolder holder, int position) {

            holder.reset(getNewsVideo(position), SettingsUtil.isDisplayScores(getActivity()));

            // Highlighting is applied only on tablets. The auto-play flag is passed along with the
            // selected state.
            boolean autoPlay = getArguments() != null && getArguments().getBoolean(KEY_AUTO_PLAY, false);

            if (!DeviceUtil.isPhone(getActivity())) {
                if (position == index) {
                    holder.setBackground(true, autoPlay);
                } else {
                    holder.setBackground(false, autoPlay);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mNewsVideos != null ? mNewsVideos.size() : 0;
        }

        public HomeItem getNewsVideo(int position){
            // The position comes from RecyclerView and stays below getItemCount, so get never goes
            // out of range.
            return mNewsVideos != null ?  mNewsVideos.get(position) : null;
        }

        @Override
        public void onClick(View v) {
            // mCallback is cleared in onDetach, so clicks after detaching do nothing.
            if(mCallback != null) {
                mCallback.watchVideos((NewsVideos.NewsVideo) v.getTag());
                // notifyDataSetChanged only requests a relayout. The rebinding runs after this
                // handler returns, so the rows see the index set on the next lines.
                notifyDataSetChanged();
                // The new highlight index is taken from the clicked view's id.
                int index = v.getId();
                setIndex(index);
            }
        }
    }

    public interface Callback{

        void watchVideos(NewsVideos.NewsVideo value);
    }
}
