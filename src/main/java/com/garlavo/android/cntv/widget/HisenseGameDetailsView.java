/*
 * Shows a scrollable list of game program rows and plays the selected row's program in a video
 * area that slides open and shut. resetGameDetails builds one row per Program and tags each row
 * with an ItemHolder. A row click selects that row. It then starts playback at once if the slider
 * is already open; otherwise it asks the slider to open, and the slider's onEndShowVideo callback
 * starts playback and scrolls the row into view. Closing, whether from the controller's close
 * button or from close(), clears the selection, releases the player and slides the area shut. The
 * slider's onVideoHided callback forwards that to the outer listener. The hosting context must be
 * a BaseActivity, and destory must be called to release the player and unregister its receiver.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.video.VideoRequest;
import com.garlavo.android.cntv.component.HisenseVideoHolder;
import com.garlavo.android.cntv.util.HighlightHelper;
import com.garlavo.android.cntv.widget.player.HisenseVideoController;
import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.framework.activity.BaseActivity;

import java.util.Date;

public class HisenseGameDetailsView extends RelativeLayout implements View.OnClickListener, HisenseVideoController.OnVideoClosedListener, HisenseVideoSlider.EventsListener, HisenseVideoController.PlayerCallback {

    private HisenseVideoSlider mGameTrendsView;
    private HisenseVideoHolder mVideoHolder;
    private LinearLayout mDetails;
    private ScrollView mScroll;
    private HisenseEventsListener mEventsListener;
    /**
     * The highlighted row, or null. Its tag is the ItemHolder whose Program feeds openVideo, and
     * reselecting the same row is ignored.
     */
    private View mSelected;

    /**
     * The replay button. It is hidden while loading or playing, and onVideoCompletion shows it
     * when playback ends.
     */
    private ImageView mPlayButton;

    public HisenseGameDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the slider, video view and controller together once the inflated children exist. The
     * cast below throws unless the view lives in a BaseActivity.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mScroll = (ScrollView) findViewById(R.id.hisense_sidebar_common_trends_details_scroll);
        mDetails = (LinearLayout) findViewById(R.id.hisense_sidebar_common_trends_details_container);

        mGameTrendsView = (HisenseVideoSlider) findViewById(R.id.hisense_sidebar_common_trends_container);
        mGameTrendsView.setEventsListener(this);

        HisenseVideoView videoView = (HisenseVideoView) findViewById(R.id.hisense_sidebar_common_trends_videoview);
        HisenseVideoController videoController = (HisenseVideoController) findViewById(R.id.hisense_page_sidebar_video_controller);

        mPlayButton  = (ImageView) findViewById(R.id.video_play_but);
        mPlayButton.setVisibility(GONE);
        videoController.setClosedVideoListener(this);
        videoController.setClosedVideoButtonVisibility(View.VISIBLE);
        videoController.setPlayerCallback(this);
        videoController.setMediaAnalytics(NLTracking.getInstance());

        final BaseActivity activity = (BaseActivity) getContext();
        // The trailing true and setmReleaseCompletely configure the holder as implemented in
        // HisenseVideoHolder. The receiver registered here is unregistered only in destory.
        mVideoHolder = new HisenseVideoHolder(videoView, videoController, activity.getTaskContext(), activity, true);
        mVideoHolder.setmReleaseCompletely(true);
        mVideoHolder.registerAccountChangedReceiver();
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Replays the current selection. With the slider open it reopens the video
                    // directly; otherwise it opens the slider, and onEndShowVideo then starts the
                    // video.
                    if (mGameTrendsView.isVideoShown()) {
                        openVideo();
                    } else {
                        mGameTrendsView.toogle(true);
                    }
                    mPlayButton.setVisibility(GONE);
                }
            });

        }
    }

    /**
     * Row click. setSelected returns false for the row that is already selected, so a second click
     * on the playing row does nothing.
     */
    @Override
    public void onClick(final View v) {
        if (setSelected(v)) {
            if (mGameTrendsView.isVideoShown()) {
                openVideo();
            } else {
                mGameTrendsView.toogle(true);
            }
        }
    }

    @Override
    public void onVideoClosed() {
        close();
    }

    @Override
    public void onStartShowVideo(final HisenseVideoSlider slider) {
        // do nothing
    }

    /**
     * Runs when the slider's height animation finishes. It starts playback, then scrolls so the
     * selected row sits just below its top margin if the row lies partly outside the viewport.
     */
    @Override
    public void onEndShowVideo(final HisenseVideoSlider slider) {
        openVideo();
        if (mSelected != null && mScroll != null) {
            int margin;
            final ViewGroup.LayoutParams params = mSelected.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                margin = ((MarginLayoutParams) params).topMargin;
            } else {
                margin = 0;
            }

            // This is the row's top relative to the visible part of the scroll view. Example: top
            // margin 8, row top 500, scrollY 100, viewport 300, row height 60. The offset is 400,
            // which is above 240, so the view scrolls by 392 and the row top lands at 8.
            final int offset = mSelected.getTop() - mScroll.getScrollY();
            if (offset < margin || offset > mScroll.getHeight() - mSelected.getHeight()) {
                mScroll.smoothScrollBy(0, offset - margin);
            }
        }
        if (mEventsListener != null) {
            mEventsListener.onVideoViewShowed();
        }
    }

    /**
     * The slider hides instantly. Releasing here also covers hides started by the slider itself,
     * not only by close().
     */
    @Override
    public void onVideoHided(final HisenseVideoSlider slider) {
        releaseVideo();
        if (mEventsListener != null) {
            mEventsListener.onVideoHided();
        }
    }

    public void setEventsListener(final HisenseEventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    /**
     * Leaves fullscreen first, then restores the old row's unselected style, releases the player
     * and slides shut. If the slider was open, that last step also fires onVideoHided, which
     * releases again and notifies mEventsListener.
     */
    public void close() {
        if (isFullscreen()) {
            exitFullscreen();
        }
        setSelected(null);
        releaseVideo();
        mGameTrendsView.toogle(false);
    }

    /**
     * Final teardown for the owner to call. It balances registerAccountChangedReceiver from
     * onFinishInflate.
     */
    public void destory() {
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.destroy();
            mVideoHolder.unregisterAccountChangedReceiver();
        }
    }

    /**
     * Without a selection nothing opens. The request built from the row's Program is kept in
     * mVideoRequest.
     */
    private void openVideo() {
        if (mSelected != null) {
            final ItemHolder holder = (ItemHolder) mSelected.getTag();
            if (holder != null && mVideoHolder != null) {
                mVideoRequest = new VideoRequest(holder.mProgram);
                mVideoHolder.openVideo(mVideoRequest);
            }
        }
    }

    private VideoRequest mVideoRequest;

    private void releaseVideo() {
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
        }
    }

    public boolean isFullscreen() {
        return mVideoHolder != null && mVideoHolder.isFullscreen();
    }

    public void exitFullscreen() {
        if (mVideoHolder != null) {
            if (isFullscreen()) {
                mVideoHolder.exitFullscreen();
            }
        }
    }

    /**
     * Rebuilds every row from programs. A null or empty array leaves the list empty and closes the
     * video if it is shown.
     */
    public void resetGameDetails(final Program[] programs) {
        mDetails.removeAllViews();
        boolean close = true;
        if (programs != null && programs.length > 0) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final String id;
            // Reads the selected program's id before the new rows replace the old ones, so the
            // same program can be reselected below.
            if (mSelected != null) {
                id = ((ItemHolder) mSelected.getTag()).mProgram.getId();
            } else {
                id = null;
            }
            for (final Program program : programs) {
                final View item = inflater.inflate(R.layout.item_game_details, mDetails, false);
                final ItemHolder holder = new ItemHolder(item, program);
                item.setTag(holder);

                boolean today;
                Date d = new Date(program.getReleaseDateWithFormart("yyyy/MM/dd"));
                if (d != null) {
                    Date current = new Date();
                    // A release on the current calendar day shows only its time, as HH:mm. Any
                    // other release shows month and day.
                    today = d.getYear() == current.getYear()&&d.getMonth()==current.getMonth()&&d.getDate() == current.getDate();
                } else {
                    today = false;
                }
                holder.mTime.setText(program.getReleaseDateWithFormart(today ? "HH:mm" : "MM/dd"));
                holder.mDesc.setText(program.getName());
                holder.mType.setImageResource(HighlightHelper.getIcon(program.getPlayerId(), program.getEventType()));
                item.setOnClickListener(this);
                mDetails.addView(item);
                // Only the first row whose id matches is reselected. Because the old row is still
                // mSelected, setSelected treats the new row as a change and restyles it.
                if (close && id != null && id.equals(program.getId())) {
                    setSelected(item);
                    close = false;
                }
            }
        }
        // When the previously selected program is gone, the open video is released and the slider
        // closed.
        if (close && mGameTrendsView.isVideoShown()) {
            releaseVideo();
            mGameTrendsView.toogle(false);
        }
    }

    /**
     * Moves the highlight from the old row to v, where null clears it. It returns true only when
     * the selection actually changed.
     */
    private boolean setSelected(final View v) {
        final boolean selected = mSelected != v;
        if (selected) {
            final Resources resources = getResources();
            setSelected(resources, mSelected, false);
            setSelected(resources, v, true);
            mSelected = v;
        }
        return selected;
    }

    /**
     * The selected style uses a fixed pressed color and lets the description wrap. The unselected
     * style restores the state-list color and a single line. A null view is ignored.
     */
    private void setSelected(final Resources resources, final View v, final boolean selected) {
        if (v != null) {
            final ItemHolder holder = ((ItemHolder) v.getTag());

            if (selected) {
                v.setBackgroundResource(R.drawable.item_game_details_background_pressed);
                final int colorId = resources.getColor(R.color.item_game_details_text_pressed);
                holder.mTime.setTextColor(colorId);
                holder.mDesc.setTextColor(colorId);
                holder.mDesc.setSingleLine(false);
            } else {
                v.setBackgroundResource(R.drawable.item_game_details_background);
                final ColorStateList color = resources.getColorStateList(R.color.item_game_details_text_state);
                holder.mTime.setTextColor(color);
                holder.mDesc.setTextColor(color);
                holder.mDesc.setSingleLine(true);
            }
        }
    }


    /**
     * Per-row view lookups plus the Program the row shows, stored as the row's tag.
     */
    private static class ItemHolder {
        public final Program mProgram;
        public final TextView mTime;
        public final TextView mDesc;
        public final ImageView mType;

        public ItemHolder(final View v, final Program program) {
            mProgram = program;
            mTime = (TextView) v.findViewById(R.id.item_game_details_time);
            mDesc = (TextView) v.findViewById(R.id.item_game_details_decription);
            mType = (ImageView) v.findViewById(R.id.item_game_details_type);
        }
    }

    /**
     * Receives the slider's show and hide results, after playback has been started or released.
     */
    public interface HisenseEventsListener {
        void onVideoViewShowed();

        void onVideoHided();
    }

    @Override
    public void onVideoLoading() {
        if(mPlayButton != null) {
            mPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoCompletion() {
        if(mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }

    }
}
