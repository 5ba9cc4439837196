/*
 * Tablet news page that hosts NewsVideoFragment as a child list with auto-play, next to a video
 * player and the selected video's title, description and date. The child resolves this fragment as
 * its Callback through getParentFragment, so every selection arrives in watchVideos. A null
 * selection only clears the loading indicator. Back first leaves full screen before normal back
 * handling.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.widget.player.CNTVVideoLayout;

public class NewsVideoFragmentTablet extends CNTVBaseTrackingFragment implements NewsVideoFragment.Callback {

    private CNTVVideoLayout mVideoLayout;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvDate;

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_news_table;
    }

    @Override
    protected String getPageName() {
        return "NewsPage";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
    }

    private void initComponent(View view){

        // replace swaps out any child already in the list container, and true turns on the child's
        // auto-play.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fg_list, NewsVideoFragment.newInstance(true))
                .commit();

        mVideoLayout = (CNTVVideoLayout) view.findViewById(R.id.video_layout);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvDescription = (TextView) view.findViewById(R.id.tv_description);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);

        mVideoLayout.initialize(getTaskContext());
        // The player shows loading until the child first calls watchVideos, which it does after
        // its first load whether that load succeeds or fails.
        mVideoLayout.showLoading();
    }

    @Override
    public void watchVideos(NewsVideos.NewsVideo item) {
        mVideoLayout.hideLoading();
        // A null item keeps whatever video and text are already shown.
        if (item != null) {
            mTvTitle.setText(item.getName());
            mTvDescription.setText(item.getDescription());
            mTvDate.setText(item.getTime());
            mVideoLayout.openVideo(item);
        }
    }

    @Override
    public void onDestroyView() {
        mVideoLayout.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed here only to leave full screen. Otherwise the base class handles it.
        boolean handle = false;
        if(mVideoLayout != null && mVideoLayout.isFullScreen()){
            mVideoLayout.setFullScreen(false);
            handle = true;
        }
        return handle ? handle : super.onBackPressed();
    }
}
