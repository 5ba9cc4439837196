/*
 * Plays a game video from the IDetails in the fragment arguments and lists its EDL entries beside
 * it. initComponent sets the header title and share bar, wires a HisenseVideoHolder to the video
 * view and controller, and opens a VideoRequest. The holder's EDL callbacks feed resetGameDetails,
 * which sorts the entries and rebuilds a list whose rows seek the video when tapped. mSelected
 * carries the highlighted row across list rebuilds. The holder's video is released with the view
 * in onDestroyView, while its account-change receiver is unregistered only in onDestroy.
 */
package com.garlavo.android.cntv.fragment.component;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.Edls;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.video.VideoRequest;
import com.garlavo.android.cntv.component.HisenseVideoHolder;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.widget.DetailsHeaderLayout;
import com.garlavo.android.cntv.widget.HisenseVideoView;
import com.garlavo.android.cntv.widget.VideoShareBar;
import com.garlavo.android.cntv.widget.player.HisenseVideoController;
import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.util.DateUtil;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class HisenseGameVideoesFragment extends CntvBaseFragment implements HisenseVideoController.PlayerCallback {

    /**
     * Replaced on each view creation; its video resources go away with the view and its receiver
     * with the fragment.
     */
    private HisenseVideoHolder mVideoHolder;
    private HisenseVideoView mVideoView;
    private HisenseVideoController mVideoController;

    private LinearLayout mEdlContainer;

    /**
     * Highlighted row, or null; its Edl's getGt value chooses which new row is highlighted after a
     * reload.
     */
    private View mSelected;

    private IDetails mVideoDetails;

    /**
     * Rebuilt by openVideo on every open, and read by resetGameDetails for the video type.
     */
    private VideoRequest mVideoRequest;

    private TextView mNoEdlData;

    private ImageView mPlayButton;

    @Override
    protected int getLayout() {
        return R.layout.hisense_page_videoes;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initComponent makes the closed-video button visible; both close buttons are hidden again
        // on every resume.
        mVideoController.setClosedButtonVisibility(View.GONE);
        mVideoController.setClosedVideoButtonVisibility(View.GONE);
    }

    @Override
    protected void onFinishCreateView(View root, Bundle savedInstanceState) {
        // The base class runs first. Then any holder left from a previous view drops its receiver
        // before initComponent replaces mVideoHolder, so no receiver stays registered without a
        // reference to it.
        super.onFinishCreateView(root, savedInstanceState);
        if (mVideoHolder != null) {
            mVideoHolder.unregisterAccountChangedReceiver();
        }
        initComponent(root);
        mVideoHolder.registerAccountChangedReceiver();
    }

    @Override
    public void onDestroy() {
        if (mVideoHolder != null) {
            mVideoHolder.unregisterAccountChangedReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Playback and the holder are torn down with the view rather than in onDestroy, so they do
        // not outlive the views they drive.
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isFullscreen() {
        return mVideoHolder != null && mVideoHolder.isFullscreen();
    }

    @Override
    public void exitFullscreen() {
        if (isFullscreen()) {
            // The close buttons are hidden around the exit call, so none shows in the windowed
            // layout.
            mVideoController.setClosedButtonVisibility(View.GONE);
            mVideoHolder.exitFullscreen();
            mVideoController.setClosedVideoButtonVisibility(View.GONE);
        }
    }

    private void initComponent(View view) {
        Bundle args = getArguments();
        mVideoDetails = (IDetails) args.getSerializable(Extras.key(K.DETAILS.DETAILS));
        DetailsHeaderLayout header = (DetailsHeaderLayout) view.findViewById(R.id.details_header);
        if (header != null) {
            // The header is optional in the layout; when present it shows the video name.
            header.setTitle(mVideoDetails.getName());
        }
        mEdlContainer = (LinearLayout) view.findViewById(R.id.video_container);
        mVideoView = (HisenseVideoView) view.findViewById(R.id.hisense_page_video_videoview);
        mVideoView.requestTransparentRegion(mVideoView);
        mVideoController = (HisenseVideoController) view.findViewById(R.id.hisense_page_video_controller);

        mPlayButton = (ImageView) view.findViewById(R.id.hisense_page_video_play_but);
        mPlayButton.setVisibility(View.GONE);

        mVideoController.setClosedVideoButtonVisibility(View.VISIBLE);
        mVideoController.setPlayerCallback(this);
        mVideoController.setMediaAnalytics(NLTracking.getInstance());
        // The share bar binds itself to the view and no reference is kept; it is titled with
        // getTitle, while the header uses getName.
        new VideoShareBar(getActivity(), view, mVideoDetails, mVideoDetails.getTitle());
        mNoEdlData = (TextView) view.findViewById(R.id.video_no_edl_data);
        mVideoHolder = new HisenseVideoHolder(mVideoView, mVideoController, getTaskContext(), HisenseGameVideoesFragment.this);
        mVideoHolder.setEdlRefreshble(true);
        mVideoHolder.setEdlLoadingListener(new HisenseVideoHolder.OnEdlLoadingListener() {
            @Override
            public void onEdlStartLoading() {
            }

            @Override
            public void onEdlEndLoading(Edls.Edl[] edls) {
                resetGameDetails(edls);
            }

            @Override
            public void onEdlFailedLoading(TaskError error) {
                mNoEdlData.setVisibility(View.VISIBLE);
                if (error == TaskError.CONNECTION_ERROR) {
                    mNoEdlData.setText(R.string.CONNECTION_ERROR);
                } else {
                    mNoEdlData.setText(R.string.PAGE_VIDEOES_NO_EDL_DATA);
                }
            }
        });
        // Starts playback at once; openVideo ignores null details.
        openVideo(mVideoDetails);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(mVideoDetails);
                mPlayButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a fresh VideoRequest on each call; null details leave mVideoRequest and the player
     * unchanged.
     */
    private void openVideo(IDetails details) {
        if (details != null) {
            mVideoRequest = new VideoRequest(details);
            mVideoHolder.openVideo(mVideoRequest);
        }
    }

    /**
     * Entries are sorted latest first by getFt and then added from the end of the array, so the
     * list reads earliest first: 00:05:00, 00:01:00, 00:03:00 become 05:00, 03:00, 01:00 and are
     * shown as 01:00, 03:00, 05:00.
     */
    private void resetGameDetails(Edls.Edl[] edls) {

        // An empty result only shows the message; rows from an earlier load stay.
        if (edls == null || edls.length < 1) {
            mNoEdlData.setVisibility(View.VISIBLE);
            mNoEdlData.setText(R.string.PAGE_VIDEOES_NO_EDL_DATA);
            return;
        }
        Arrays.sort(edls, new EdlComparator(mVideoDetails));

        mNoEdlData.setVisibility(View.GONE);

        mEdlContainer.removeAllViews();

        boolean selected = false;

        String selectedTag = null;
        if (edls != null && edls.length > 0) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = edls.length - 1; i >= 0; i--) {
                final View item = inflater.inflate(R.layout.item_edl_details, mEdlContainer, false);
                // Reads the highlight from a row of the previous list; removeAllViews detached
                // that row, but mSelected still refers to it.
                if (mSelected != null) {
                    selectedTag = ((ItemHolder) mSelected.getTag()).mEdl.getGt();
                }
                ItemHolder holder = new ItemHolder(item, edls[i]);
                item.setTag(holder);
                holder.mDesc.setText(edls[i].getDesc1());
                holder.mType.setImageResource(mVideoController.getMarkResource(edls[i].getT()));
                // For video type 2 the rows get no click handler, so no seek is offered.
                if (mVideoRequest.getVideoType() != 2) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns false when the row is already highlighted, which avoids
                            // seeking twice to the same place.
                            if (setSelected(item)) {
                                ItemHolder holder = (ItemHolder) mSelected.getTag();
                                mVideoView.seekTo(holder.mEdl.getTime());
                            }
                        }
                    });
                }
                mEdlContainer.addView(item);
                // The flag keeps the highlight on the first matching row.
                if (!selected && null != selectedTag && selectedTag.equals(edls[i].getGt())) {
                    setSelected(item);
                    selected = true;
                }
            }
        }
    }

    /**
     * Returns true only when the highlight actually moves; the old row is restyled first, and the
     * overload skips it when it is null.
     */
    private boolean setSelected(View item) {
        boolean ret = mSelected != item;
        if (ret) {
            Resources res = getResources();
            setSelected(res, mSelected, false);
            setSelected(res, item, true);
            mSelected = item;
        }
        return ret;
    }

    private void setSelected(Resources res, View item, boolean selected) {
        if (item != null) {
            ItemHolder holder = (ItemHolder) item.getTag();
            // Selected rows wrap their whole description on the pressed background; unselected
            // rows go back to one line with state colours.
            if (!selected) {
                item.setBackgroundResource(R.drawable.item_game_details_background);
                ColorStateList colors = res.getColorStateList(R.color.item_game_details_text_state);
                holder.mDesc.setTextColor(colors);
                holder.mDesc.setSingleLine(true);
            } else {
                item.setBackgroundResource(R.drawable.item_game_details_background_pressed);
                int color = res.getColor(R.color.item_game_details_text_pressed);
                holder.mDesc.setTextColor(color);
                holder.mDesc.setSingleLine(false);
            }
        }
    }

    /**
     * Serves as each row's tag, tying the view to its Edl so click handlers need no index.
     */
    private static class ItemHolder {
        public final Edls.Edl mEdl;
        public final TextView mDesc;
        public final ImageView mType;

        public ItemHolder(View item, Edls.Edl program) {
            mEdl = program;
            mDesc = (TextView) item.findViewById(R.id.item_edl_details_decription);
            mType = (ImageView) item.findViewById(R.id.item_edl_details_type);
        }
    }

    private static class EdlComparator implements Comparator<Edls.Edl> {

        private DateFormat mDateParser;

        public EdlComparator(IDetails details) {
            // The pattern depends on the video type: type 2 uses a full timestamp with
            // milliseconds, and all other types use a bare time of day.
            mDateParser = DateUtil.createDateParser(details.getVideoType() == 2 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "HH:mm:ss");
        }

        @Override
        public int compare(Edls.Edl lhs, Edls.Edl rhs) {

            // Stays 0 when either getFt value fails to parse, so such a pair compares as equal; an
            // earlier lhs returns 1, which gives descending order.
            int ret = 0;

            try {
                Date lft = mDateParser.parse(lhs.getFt());
                Date rft = mDateParser.parse(rhs.getFt());
                if (lft.before(rft)) {
                    ret = 1;
                } else if (!lft.equals(rft)) {
                    ret = -1;
                }
            } catch (Exception e) {
            }

            return ret;
        }
    }

    @Override
    public void onVideoLoading() {
        // Hides the play button while a video loads.
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoCompletion() {
        // Offers a replay once playback finishes; tapping it reopens the video from mVideoDetails.
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }
}
