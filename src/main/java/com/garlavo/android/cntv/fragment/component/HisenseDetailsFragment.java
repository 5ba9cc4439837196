/*
 * Shows one video's details page: it reads an IDetails from the fragment arguments, fills in the
 * description, release date and share bar, and passes a VideoRequest built from it to a
 * HisenseVideoHolder that drives the video view and controller. The holder reports loaded EDL
 * entries through a listener. resetGameDetails sorts those entries by time and rebuilds a list,
 * and tapping an entry seeks the video to that entry's time. mSelected is the state shared between
 * list rebuilds and clicks, so the highlighted entry survives a refresh. The play button is hidden
 * while a video loads and shown when playback completes, and tapping it reopens the same request.
 */
package com.garlavo.android.cntv.fragment.component;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HisenseDetailsFragment extends CntvBaseFragment implements HisenseVideoView.OnDisHorizontalMoveListener, HisenseVideoController.PlayerCallback {

    /**
     * Created in initView and owned by this fragment; it is released, destroyed and unregistered
     * only in onDestroy.
     */
    private HisenseVideoHolder mVideoHolder;
    private HisenseVideoView mVideoView;
    private HisenseVideoController mVideoController;

    private LinearLayout mEdlContainer;

    /**
     * Currently highlighted EDL row, or null. When the list is rebuilt, its ItemHolder tag is read
     * to carry the highlight over to the new row with the same getGt value.
     */
    private View mSelected;

    private IDetails mVideoDetails;

    /**
     * Built once from mVideoDetails and stays null when no details were passed; the play button
     * click then only hides itself.
     */
    private VideoRequest mVideoRequest;

    private ImageView mPlayButton;

    /**
     * Shown with a connection or no-data message when EDL loading fails or returns nothing, and
     * hidden once entries arrive.
     */
    private TextView mNoEdlData;

    private TextView mDesView;
    private TextView mUploadTimeView;
    private VideoShareBar mVideoShareBar;

    @Override
    protected int getLayout() {
        return R.layout.hisense_page_details;
    }

    @Override
    protected String getQosPageName() {
        // Returns null when the arguments carry no details.
        Bundle args = getArguments();
        IDetails videoDetails = (IDetails) args.getSerializable(Extras.key(K.DETAILS.DETAILS));
        return (videoDetails == null) ? null : videoDetails.getQosPageName();
    }

    @Override
    protected void onFinishCreateView(View root, Bundle savedInstanceState) {
        // A recreated view leaves the previous holder registered. It must be unregistered before
        // initView replaces mVideoHolder, or that receiver could no longer be reached.
        if (mVideoHolder != null) {
            mVideoHolder.unregisterAccountChangedReceiver();
        }
        initView(root);
        mVideoHolder.registerAccountChangedReceiver();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped and the holder freed before its account-change receiver is dropped;
        // the holder lives until the fragment itself is destroyed, not just its view.
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.destroy();
            mVideoHolder.unregisterAccountChangedReceiver();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFullscreen() {
        return mVideoHolder != null && mVideoHolder.isFullscreen();
    }

    @Override
    public void exitFullscreen() {
        // Exits only when the holder reports full screen, so a call in windowed mode does nothing.
        if (mVideoHolder != null && isFullscreen()) {
            mVideoHolder.exitFullscreen();
        }
    }

    private void initView(View view) {
        // Deep-link launches stretch the root to fill its parent before the other views are looked
        // up.
        if (fromDeepLink()) {
            customizeForDeepLink(view);
        }
        mEdlContainer = (LinearLayout) view.findViewById(R.id.video_container);
        mVideoView = (HisenseVideoView) view.findViewById(R.id.hisense_page_detail_video_view);
        mVideoView.setOnDisHorizontalMoveListener(this);
        mVideoController = (HisenseVideoController) view.findViewById(R.id.hisense_page_detail_video_controller);
        mVideoController.setClosedVideoButtonVisibility(View.VISIBLE);
        mVideoController.setPlayerCallback(this);
        mVideoController.setMediaAnalytics(NLTracking.getInstance());
        mPlayButton = (ImageView) view.findViewById(R.id.hisense_page_detail_video_play_button);
        // Stays hidden until onVideoCompletion shows it.
        mPlayButton.setVisibility(View.GONE);

        mDesView = (TextView) view.findViewById(R.id.details_des);
        mUploadTimeView = (TextView) view.findViewById(R.id.details_upload_time);

        Bundle args = getArguments();
        mVideoDetails = (IDetails) args.getSerializable(Extras.key(K.DETAILS.DETAILS));
        if (mVideoDetails != null) {
            mVideoShareBar = new VideoShareBar(getActivity(), view, mVideoDetails, mVideoDetails.getName());
            mDesView.setText(mVideoDetails.getDescription());
            mUploadTimeView.setText(getReleaseDate(mVideoDetails.getPublishDate()));
            mVideoRequest = new VideoRequest(mVideoDetails);
            // The player always starts embedded here.
            mVideoController.setFullScreen(false);
        }

        mNoEdlData = (TextView) view.findViewById(R.id.video_no_edl_data);
        mVideoHolder = new HisenseVideoHolder(mVideoView, mVideoController, this.getTaskContext(), this);
        // Lets the holder reload EDL data; every result goes through resetGameDetails, which
        // rebuilds the list from scratch.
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
                // A connection failure gets its own message; every other error is shown as missing
                // EDL data.
                if (error == TaskError.CONNECTION_ERROR) {
                    mNoEdlData.setText(R.string.CONNECTION_ERROR);
                } else {
                    mNoEdlData.setText(R.string.PAGE_VIDEOES_NO_EDL_DATA);
                }
            }
        });
        // Starts playback right away; the play button below repeats this request after a video has
        // completed.
        this.mVideoHolder.openVideo(mVideoRequest);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mVideoHolder && null != mVideoRequest) {
                    mVideoHolder.openVideo(mVideoRequest);
                }
                mPlayButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * EdlComparator sorts newest first and the loop walks the array backwards, so rows appear
     * oldest first: times 00:02:00, 00:00:30, 00:01:10 sort to 02:00, 01:10, 00:30 and are added
     * as 00:30, 01:10, 02:00.
     */
    private void resetGameDetails(Edls.Edl[] edls) {

        // Null or empty input shows the no-data message and keeps any rows from an earlier load.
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
                // mSelected may still be a row from the previous list, already detached by
                // removeAllViews; its Edl's getGt value picks the new row to highlight.
                if (mSelected != null) {
                    selectedTag = ((ItemHolder) mSelected.getTag()).mEdl.getGt();
                }
                ItemHolder holder = new ItemHolder(item, edls[i]);
                item.setTag(holder);
                holder.mDesc.setText(edls[i].getDesc1());
                holder.mType.setImageResource(mVideoController.getMarkResource(edls[i].getT()));
                // Rows get a click handler only when the video type is not 2; for type 2 they
                // cannot seek.
                if (mVideoRequest.getVideoType() != 2) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setSelected returns false when this row is already highlighted, so
                            // tapping it again does not seek again.
                            if (setSelected(item)) {
                                ItemHolder holder = (ItemHolder) mSelected.getTag();
                                mVideoView.seekTo(holder.mEdl.getTime());
                            }
                        }
                    });
                }
                mEdlContainer.addView(item);
                // Only the first row whose getGt matches is highlighted; the flag stops later
                // matches from moving the highlight.
                if (!selected && null != selectedTag && selectedTag.equals(edls[i].getGt())) {
                    setSelected(item);
                    selected = true;
                }
            }
        }
    }

    /**
     * Moves the highlight from mSelected to item and returns true only when they differ; a null
     * mSelected is skipped by the overload.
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
            // Unselected rows show a single-line description with state-dependent colours, while
            // the selected row uses the pressed background and wraps its full text.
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

    private void customizeForDeepLink(View view) {
        // Only the layout params change: the root fills its parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean fromDeepLink() {
        return null != getArguments() && getArguments().getBoolean(Extras.key(K.DETAILS.FROMDEEPLINK));
    }

    /**
     * Stored as each row's tag so the click and selection code can reach the row's Edl and its
     * views without another lookup.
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

        /**
         * Chosen once per sort from the video type and reused for every comparison.
         */
        private DateFormat mDateParser;

        public EdlComparator(IDetails details) {
            // Type 2 entries are parsed as full timestamps with milliseconds; all other types are
            // parsed as a time of day only.
            mDateParser = DateUtil.createDateParser(details.getVideoType() == 2 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "HH:mm:ss");
        }

        @Override
        public int compare(Edls.Edl lhs, Edls.Edl rhs) {
            // Returns 1 when lhs is earlier, which gives descending order. If either getFt value
            // fails to parse, the pair is treated as equal (0).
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

    protected void setShareContentView(String shareUrl) {
        // The share bar is only created when initView found details in the arguments.
        mVideoShareBar.setShareContent(shareUrl);
    }

    private String getReleaseDate(String dateStr) {
        // Null or empty input gives an empty label without parsing.
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }
        // Parsed with a fixed pattern, then formatted with the localized pattern from
        // DETAILS_RELEASE_DATE_FORMAT.
        Date date = DateUtil.parse(dateStr, "yyyy-MM-dd'T'HH:mm:ss.S");
        DateFormat parser = DateUtil.createDateFormater(getString(R.string.DETAILS_RELEASE_DATE_FORMAT));
        return parser.format(date);
    }

    @Override
    public boolean onInterceptHorizontalMove() {
        // Claims horizontal moves on the video only in full screen, and returns false while there
        // is no controller.
        return mVideoController != null ? mVideoController.isFullScreen() : false;
    }

    @Override
    public void onVideoLoading() {
        // Hides the replay button as soon as a new load starts.
        mPlayButton.setVisibility(View.GONE);
    }

    @Override
    public void onVideoCompletion() {
        // Shown after playback ends so the same request can be started again.
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

}
