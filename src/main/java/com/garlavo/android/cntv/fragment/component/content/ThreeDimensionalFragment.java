/*
 * Downloads a list of videos from a configured address in the background and shows them as a
 * single-column list on phones or a two-column grid otherwise. A loading layout covers the list
 * until the task reports, with separate messages for connection errors, other errors and an empty
 * result. Tapping an item resolves a stream address behind a blocking progress dialog and then
 * starts playback or shows an error dialog. The task is started in onViewCreated and destroyed in
 * onDestroyView.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatia.playercontroller.PlayTools;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.home.HomeItem;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.component.HomeViewHolder;
import com.garlavo.android.cntv.component.VideoStreamTask;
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

public class ThreeDimensionalFragment extends CNTVBaseTrackingFragment {

    private CNTVLoadingLayout mLoadingLayout;
    private VideoNewsRecyclerViewAdapter mVideoNewsAdapter;
    private VideoNewsTask mVideoNewsTask;

    public ThreeDimensionalFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle, so getArguments is non-null for this fragment.
     */
    public static ThreeDimensionalFragment newInstance() {
        ThreeDimensionalFragment fragment = new ThreeDimensionalFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "3DPage";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_3d;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent must run first because the task's callbacks use mLoadingLayout and
        // mVideoNewsAdapter.
        initComponent(view);
        (mVideoNewsTask = new VideoNewsTask()).execute();
    }

    @Override
    public void onDestroyView() {
        // The task reference is only assigned in onViewCreated, hence the null check.
        if (mVideoNewsTask != null) {
            mVideoNewsTask.destroy();
        }
        super.onDestroyView();
    }

    private void initComponent(View view) {
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        mLoadingLayout.showLoading();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_news);
        // Phones get one column; every other device type gets a grid of two columns.
        if(DeviceUtil.isPhone(getActivity())) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        mVideoNewsAdapter = new VideoNewsRecyclerViewAdapter();
        recyclerView.setAdapter(mVideoNewsAdapter);
    }

    private class VideoNewsRecyclerViewAdapter extends RecyclerView.Adapter<HomeViewHolder.NewVideosHolder> implements View.OnClickListener {

        /**
         * Stays null until the task succeeds, so getItemCount returns 0 and the list is empty
         * before then.
         */
        private List<HomeItem> mNewsVideos;
        private LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        public VideoNewsRecyclerViewAdapter() {
        }

        public void setNewsVideos(List<HomeItem> newsVideos) {
            mNewsVideos = newsVideos;
        }

        @Override
        public HomeViewHolder.NewVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The adapter is each holder's click listener, and onClick expects the clicked view's
            // tag to be a NewsVideo.
            return new HomeViewHolder.NewVideosHolder(getImageTaskContext(), mLayoutInflater.inflate(R.layout.comp_news_video_item, parent, false), this);
        }

        @Override
        public void onBindViewHolder(HomeViewHolder.NewVideosHolder holder, int position) {
            // The display-scores setting is read on every bind, so a changed setting shows up in
            // newly bound rows.
            holder.reset( getNewsVideo(position), SettingsUtil.isDisplayScores(getActivity()));
        }

        @Override
        public int getItemCount() {
            return mNewsVideos != null ? mNewsVideos.size() : 0;
        }

        public HomeItem getNewsVideo(int position) {
            return mNewsVideos != null ? mNewsVideos.get(position) : null;
        }

        @Override
        public void onClick(View v) {
            watchVideo((NewsVideos.NewsVideo) v.getTag());
        }
    }

    private class VideoNewsTask extends BaseFragment.BaseTask<NewsVideos> {

        @Override
        protected boolean onPreExecute(boolean reloading) {
            mLoadingLayout.showLoading();
            return true;
        }

        @Override
        protected NewsVideos doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The address comes from the config key "3dVideoUrl"; lookup, connection and parsing
            // failures surface as the declared exceptions.
            return CommonParser.parse(ConfigManager.getValue("3dVideoUrl"), new NewsVideos());
        }

        @Override
        protected void onError(TaskError error, boolean reloading) {
            // Only CONNECTION_ERROR gets the network message; every other error shows the
            // empty-feed text.
            if (error == TaskError.CONNECTION_ERROR) {
                mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
            } else {
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_FEED_DATA));
            }
        }

        @Override
        protected void onPostExecute(NewsVideos newsVideos, boolean reloading) {
            // A null or zero-length video array counts as empty and shows a message instead of the
            // list.
            if (newsVideos.getNewsVideos() != null && newsVideos.getNewsVideos().length > 0) {
                mLoadingLayout.hide();
                mVideoNewsAdapter.setNewsVideos(HomeItem.HomeItemHelper.newItems(newsVideos));
                mVideoNewsAdapter.notifyDataSetChanged();
            } else {
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_GAME));
            }
        }
    }


    /**
     * The progress dialog cannot be cancelled, so the screen stays blocked until either callback
     * dismisses it.
     */
    private void watchVideo(final NewsVideos.NewsVideo video) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading_msg));
        dialog.setCancelable(false);
        dialog.show();
        new VideoStreamTask(getContext(), getTaskContext(), video, false, new VideoStreamTask.Callback() {
            @Override
            public void onTaskSuccess(String url) {
                dialog.dismiss();
                // Playback uses the item's name and the stream address resolved by the task.
                PlayTools.startPlay(getActivity(), video.getName(), url);
            }

            @Override
            public void onTaskFailed(String code, String message) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ALERT_DIALOG_TITLE_ERROR);
                builder.setMessage(message);
                // The button adds no action; clicking it only closes the dialog.
                builder.setPositiveButton(R.string.ALERT_DIALOG_BUTTON_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }).execute();
    }
}
