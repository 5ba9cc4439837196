/*
 * Plays the video described by the details in the fragment's arguments inside an embedded player,
 * with a holder object tying the video view to its controller. When the view is created the
 * components are wired and the video opens at once, with the play button hidden. Loading and
 * completion callbacks, registered on the controller, hide or show the play button, and tapping it
 * reopens the same details. Tear-down is split: playback is released when the view is destroyed,
 * while the holder's account-change receiver is unregistered only when the view is recreated or
 * the fragment is destroyed.
 */
package com.garlavo.android.cntv.fragment.component;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.video.VideoRequest;
import com.garlavo.android.cntv.component.HisenseVideoHolder;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.widget.HisenseVideoView;
import com.garlavo.android.cntv.widget.player.HisenseVideoController;
import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.common.application.extra.Extras;

public class HisenseProgramVideoesFragment extends CntvBaseFragment implements HisenseVideoController.PlayerCallback {

    private VideoRequest mVideoRequest;

    private IDetails mVideoDetails;

    private HisenseVideoView mVideoView;

    private HisenseVideoController mVideoController;

    private HisenseVideoHolder mVideoHolder;

    private ImageButton mFullScreenButton;

    private ImageView mPlayButton;

    @Override
    protected int getLayout() {
        return R.layout.hisense_page_program_videoes;
    }

    @Override
    public String getQosPageName() {
        Bundle bundle = getArguments();
        // Reads the same details extra that initComponent plays; when that extra is absent no page
        // name is reported.
        IDetails programDetail = (IDetails) bundle.getSerializable(Extras.key(K.DETAILS.DETAILS));
        return null == programDetail ? null : programDetail.getQosPageName();
    }

    @Override
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {
        // A holder left from an earlier view may still have its receiver registered, because
        // onDestroyView releases it without unregistering, so it is unregistered before
        // initComponent replaces the holder.
        if (null != mVideoHolder) {
            mVideoHolder.unregisterAccountChangedReceiver();
        }
        initComponent(view);
        // The holder only exists after initComponent, so registration must follow it. It is
        // unregistered when the view is recreated or in onDestroy, not onDestroyView.
        mVideoHolder.registerAccountChangedReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both close buttons are hidden on every resume, which overrides the close-video button
        // that initComponent made visible.
        mVideoController.setClosedButtonVisibility(View.GONE);
        mVideoController.setClosedVideoButtonVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (null != mVideoHolder) {
            mVideoHolder.unregisterAccountChangedReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (null != mVideoHolder) {
            // Playback is released before the holder is destroyed. The reference is kept so that
            // onDestroy or the next onFinishCreateView can still unregister its receiver.
            mVideoHolder.releaseVideo();
            mVideoHolder.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isFullscreen() {
        // False until a holder exists, so a call made before the view is created reports not
        // fullscreen.
        return null != mVideoHolder && mVideoHolder.isFullscreen();
    }

    @Override
    public void exitFullscreen() {
        // A true result implies the holder exists, and the controller too, since it is bound
        // before the holder is built. Otherwise the call does nothing.
        if (isFullscreen()) {
            mVideoController.setClosedButtonVisibility(View.GONE);
            mVideoHolder.exitFullscreen();
            mVideoController.setClosedVideoButtonVisibility(View.GONE);
        }
    }

    private void initComponent(View view) {
        Bundle bundle = getArguments();
        mVideoDetails = (IDetails) bundle.getSerializable(Extras.key(K.DETAILS.DETAILS));

        mVideoView = (HisenseVideoView) view.findViewById(R.id.hisense_program_video_videoview);
        mVideoView.requestTransparentRegion(mVideoView);
        mVideoController = (HisenseVideoController) view.findViewById(R.id.hisense_page_program_video_controller);
        mVideoController.setPlayerCallback(this);
        mVideoController.setFullScreen(true);

        mPlayButton = (ImageView)view.findViewById(R.id.hisense_page_program_video_play_but);
        mPlayButton.setVisibility(View.GONE);
        mVideoController.setClosedVideoButtonVisibility(View.VISIBLE);

        mVideoController.setMediaAnalytics(NLTracking.getInstance());
        mVideoHolder = new HisenseVideoHolder(mVideoView, mVideoController, getTaskContext(), this);

        // The full screen button is only shown on non-phone devices
        mFullScreenButton = (ImageButton) view.findViewById(R.id.m_full_screen);
        if (mFullScreenButton != null) {
            if (DeviceUtil.isPhone(getActivity())) {
                mFullScreenButton.setVisibility(View.GONE);
            } else {
                mFullScreenButton.setVisibility(View.VISIBLE);
            }
        }
        mVideoHolder.setEdlRefreshble(true);
        // Playback starts immediately. With no details in the arguments nothing opens and the play
        // button stays hidden.
        openVideo(mVideoDetails);


        // Each tap replays from the stored details and builds a fresh request.
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(mVideoDetails);
                mPlayButton.setVisibility(View.GONE);
            }
        });
    }

    private void openVideo(IDetails details) {
        if (null != details) {
            // Each open replaces the previous request in mVideoRequest. Null details are ignored.
            mVideoRequest = new VideoRequest(details);
            mVideoHolder.openVideo(mVideoRequest);
        }
    }

    /**
     * The play button is hidden while a video loads and shown again on completion so the user can
     * replay it.
     */
    @Override
    public void onVideoLoading() {
        if (mPlayButton != null)
            mPlayButton.setVisibility(View.GONE);
    }

    @Override
    public void onVideoCompletion() {
        if (mPlayButton != null)
            mPlayButton.setVisibility(View.VISIBLE);
    }
}
