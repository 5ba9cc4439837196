/*
 * Shows one channel's name and program schedule, taken from the ChannelDetails in the fragment
 * arguments, and every 10 seconds marks the program airing now and scrolls it near the middle.
 * initChannelPrograms sorts the programs by start time from latest to earliest, then adds rows
 * from the end of the array, so they appear earliest first. Each row is tagged with an ItemHolder,
 * which refreshLIVEEPGItem reads to style live and non-live rows before adjustLiveItemPosition
 * scrolls. The refresh runnable reposts itself on mTimeHandler and is removed in onDestroyView.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.tvlive.ChannelDetails;
import com.garlavo.android.cntv.bean.tvlive.ChannelProgram;
import com.garlavo.android.cntv.fragment.component.HisenseDetailsFragment;
import com.garlavo.android.cntv.widget.DetailsHeaderLayout;
import com.garlavo.common.application.extra.Extras;

import java.util.Arrays;
import java.util.Comparator;

public class ChannelDetailsFragment extends HisenseDetailsFragment {

    // In Millis
    private static final long REFRESH_LIVE_MILLIS = 10000L;

    /**
     * Read from the arguments. It must be present, or getName throws a NullPointerException.
     */
    private ChannelDetails mChannelDetails;

    private ScrollView mVideoScroll;
    private LinearLayout mEpgContainer;
    private TextView mNoEdlData;

    /**
     * Loaded in initChannelPrograms before any row is built, then reused on every refresh.
     */
    private int mLiveTitleColor;
    private int mNonLiveTitleColor;

    /**
     * Bound to the looper of the thread that creates the fragment. The refresh runnable runs there
     * and changes views.
     */
    private final Handler mTimeHandler = new Handler();
    private Runnable mTimeRefreshRunnable;

    @Override
    protected int getLayout() {
        return R.layout.hisense_page_channel_details;
    }

    @Override
    protected String getQosProductId() {
        return "livechannel";
    }

    @Override
    protected void onFinishCreateView(View contentView, Bundle savedInstanceState) {
        super.onFinishCreateView(contentView, savedInstanceState);

        initComponent(contentView);
    }

    private void initComponent(View contentView) {
        final Bundle bundle = getArguments();
        // getArguments must be non-null and must hold the details under
        // Extras.key(K.DETAILS.DETAILS).
        mChannelDetails = (ChannelDetails) bundle.getSerializable(Extras.key(K.DETAILS.DETAILS));

        mVideoScroll = (ScrollView) contentView.findViewById(R.id.video_scroll);
        mEpgContainer = (LinearLayout) contentView.findViewById(R.id.epg_container);
        mNoEdlData = (TextView) contentView.findViewById(R.id.video_no_edl_data);

        DetailsHeaderLayout headerLayout = (DetailsHeaderLayout) contentView.findViewById(R.id.details_header);
        // The header is optional in the layout. The share view is set up either way.
        if (headerLayout != null)
            headerLayout.setTitle(mChannelDetails.getName());
        setShareContentView(mChannelDetails.getName());

        // Init Video List
        initChannelPrograms(mChannelDetails.getPrograms());

        // Init Live Refresh
        initLiveRefresh();
    }

    private void initLiveRefresh() {
        mTimeRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Schedules the next run before doing the work, keeping a 10-second cycle that
                // adjustLiveItemPosition may cut short.
                mTimeHandler.postDelayed(this, REFRESH_LIVE_MILLIS);
                refreshLIVEEPGItem();
            }
        };

        // The first refresh is posted with no delay.
        mTimeHandler.post(mTimeRefreshRunnable);
    }

    @Override
    public void onDestroyView() {
        // Removes pending runs before the views go away, so the runnable no longer touches
        // detached rows.
        mTimeHandler.removeCallbacks(mTimeRefreshRunnable);
        super.onDestroyView();
    }

    private void initChannelPrograms(ChannelProgram[] programs) {
        final Resources resources = getActivity().getResources();
        mLiveTitleColor = resources.getColor(R.color.tv_live_channel_detail_live_title);
        mNonLiveTitleColor = resources.getColor(R.color.tv_live_channel_detail_non_live_title);

        // A null or empty array shows the no-data text and adds no rows.
        if (programs == null || programs.length < 1) {
            mNoEdlData.setVisibility(View.VISIBLE);
            mNoEdlData.setText(R.string.PAGE_CHANNELS_NO_EPG_DATA);
        } else {
            // EdlComparator orders programs by start time from latest to earliest.
            Arrays.sort(programs, new EdlComparator());

            mEpgContainer.removeAllViews();

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Walks backwards over the descending array, so rows are added earliest first. Starts
            // of 8, 9 and 10 sort to [10, 9, 8], and the loop adds 8, then 9, then 10.
            for (int i = programs.length - 1; i >= 0; i--) {
                final ChannelProgram epg = programs[i];

                View view = inflater.inflate(R.layout.item_channel_detail_epg, mEpgContainer, false);
                ItemHolder holder = new ItemHolder(view, epg);

                // Init Time
                String timeStr = holder.epg.getScheduleTime();
                holder.mTime.setText(timeStr);

                // Init Desc
                String desc = holder.epg.getTitle();
                holder.mDesc.setText(desc);

                // Index 0 is the last row added, the program with the latest start, and its
                // mTimeLine is hidden.
                if (i == 0) {
                    holder.mTimeLine.setVisibility(View.INVISIBLE);
                }

                // refreshLIVEEPGItem reads this tag back and skips any row without one.
                view.setTag(holder);

                mEpgContainer.addView(view);
            }
        }
    }

    private void refreshLIVEEPGItem() {
        long curTime = System.currentTimeMillis();
        View liveEPGView = null;
        // If several rows count as live, each one is styled as live, but only the last becomes the
        // scroll target.
        for (int i = 0; i < mEpgContainer.getChildCount(); i++) {
            View itemEPG = mEpgContainer.getChildAt(i);
            ItemHolder holder = (ItemHolder) itemEPG.getTag();
            if (holder != null) {
                if (isLiveEPG(holder.epg, curTime)) {
                    liveEPGView = itemEPG;
                    setLiveEPGView(holder);
                } else {
                    setNonLiveEPGView(holder);
                }
            }
        }

        adjustLiveItemPosition(liveEPGView);
    }

    private boolean isLiveEPG(ChannelProgram epg, long curTime) {
        // Both bounds are inclusive. At the exact moment one program ends and the next starts,
        // both rows count as live.
        return epg.getStartTimeGMT() <= curTime && epg.getEndTimeGMT() >= curTime;
    }

    private void setLiveEPGView(ItemHolder holder) {
        // Live rows hide the time and show the live label instead.
        holder.mTime.setVisibility(View.GONE);
        holder.mLive.setVisibility(View.VISIBLE);
        holder.mDesc.setTextColor(mLiveTitleColor);
    }

    private void setNonLiveEPGView(ItemHolder holder) {
        holder.mTime.setVisibility(View.VISIBLE);
        holder.mLive.setVisibility(View.GONE);
        holder.mDesc.setTextColor(mNonLiveTitleColor);
    }

    private void adjustLiveItemPosition(View liveEPGView) {
        if (liveEPGView != null) {
            // Container Visible Height
            final int iContainerVisibleHeight = getContainerVisibleHeight();
            // The target is the row top minus half the visible height plus 20 px. A top of 900
            // with a visible height of 600 gives 900 - 300 + 20 = 620.
            mVideoScroll.smoothScrollTo(0, liveEPGView.getTop() - (iContainerVisibleHeight / 2) + 20);

            // A height of 0 is taken to mean the row is not laid out yet, so the pending refresh
            // is replaced by an immediate retry.
            if (liveEPGView.getHeight() == 0) {
                mTimeHandler.removeCallbacks(mTimeRefreshRunnable);
                mTimeHandler.post(mTimeRefreshRunnable);
            }
        }
    }

    /**
     * getHitRect gives the scroll view's bounds in its parent's coordinates, so the height is the
     * full on-screen height of the view.
     */
    private int getContainerVisibleHeight() {
        Rect iScrollVisibleRect = new Rect();
        mVideoScroll.getHitRect(iScrollVisibleRect);
        return iScrollVisibleRect.height();
    }

    private static class EdlComparator implements Comparator<ChannelProgram> {

        @Override
        public int compare(ChannelProgram edl1, ChannelProgram edl2) {
            // Returns 1 when edl1 starts earlier, which sorts in descending start order. Equal
            // starts compare as 0.
            return (edl1.getStartTimeGMT() < edl2.getStartTimeGMT()) ? 1 : (edl1.getStartTimeGMT() == edl2
                    .getStartTimeGMT()) ? 0 : -1;
        }
    }

    /**
     * Keeps a row's views together with its program and is stored as the row's tag.
     */
    private static class ItemHolder {
        public final TextView mLive;
        public final TextView mTime;
        public final TextView mDesc;
        public final View mTimeLine;

        public final ChannelProgram epg;

        public ItemHolder(View itemView, ChannelProgram epg) {
            mLive = (TextView) itemView.findViewById(R.id.item_edl_details_live);
            mTime = (TextView) itemView.findViewById(R.id.item_edl_details_time);
            mDesc = (TextView) itemView.findViewById(R.id.item_edl_details_decription);
            mTimeLine = itemView.findViewById(R.id.epg_list_line);

            this.epg = epg;
        }
    }

}
