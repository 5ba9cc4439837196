/*
 * Shows one video in a video layout, opening the IDetails object passed in the arguments. The
 * layout is set up and shown in full screen when the view is created and destroyed with the view,
 * and a back press first leaves full screen before the default handling.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.widget.player.CNTVVideoLayout;
import com.garlavo.common.application.extra.Extras;

public class VideoPlayerFragment extends CntvBaseFragment {

    private CNTVVideoLayout mVideoLayout;

    public static VideoPlayerFragment newInstance(Bundle arguments) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_player;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);

        Bundle argument = getArguments();
        // Without arguments no video is opened and the layout keeps showing its loading state.
        if (argument != null) {
            IDetails details = (IDetails) argument.getSerializable(Extras.key(K.EXTRA.DETAIL_OBJECT));
            mVideoLayout.openVideo(details);
        }
    }

    @Override
    public void onDestroyView() {
        mVideoLayout.destroy();
        super.onDestroyView();
    }

    /**
     * Called when the back button on the screen is pressed
     *
     * @return whether the fragment handles the back
     */
    @Override
    public boolean onBackPressed() {
        // The null check covers a back press arriving when the view has not been created.
        if (mVideoLayout != null && mVideoLayout.isFullScreen()) {
            mVideoLayout.setFullScreen(false);
            return true;
        }
        return super.onBackPressed();
    }

    private void initComponent(View view) {
        mVideoLayout = (CNTVVideoLayout) view.findViewById(R.id.video_layout);
        // Full-screen controls are turned off even though the layout starts in full screen;
        // initialize runs before showLoading and before openVideo in onViewCreated.
        mVideoLayout.setSupportFullScreenControls(false);
        mVideoLayout.setFullScreen(true);
        mVideoLayout.initialize(getTaskContext());
        mVideoLayout.showLoading();
    }
}
