/*
 * Shows the program schedule of one live channel as a list with sticky day headers. onViewCreated
 * reads the channel id from the arguments and starts a ChannelEPGTask, which reports back through
 * onTaskSuccess or onTaskFailed; the task is destroyed in onDestroyView. On success, the adapter
 * gets the program array and redraws. Each time the task reports a different live program object,
 * the list scrolls to it and the parent fragment, if it implements CallBack, is told.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.component.ChannelEPGTask;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.android.cntv.widget.CStickyRecyclerHeadersDecoration;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.framework.application.config.ConfigManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 *        直播频道的节目单
 */
public class ChannelEPGFragment extends CntvBaseFragment implements ChannelEPGTask.Callback {

    private static final String KEY_EXTRA_CHANNEL_ID = "ChannelEPGFragment.key.extra.channelID";

    private ChannelEPGTask mChannelEPGTask;
    private CNTVLoadingLayout mLoadingLayout;
    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * The last live program reported, compared by reference with each new result to decide whether
     * to scroll and notify.
     */
    private ChannelPrograms.ChannelProgram mLiveProgram;
    private CallBack mCallBack;

    public static ChannelEPGFragment newInstance(String channelID) {
        ChannelEPGFragment fragment = new ChannelEPGFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EXTRA_CHANNEL_ID, channelID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment can receive program changes, not the activity; the field stays
        // null otherwise and is cleared in onDetach.
        if (getParentFragment() instanceof CallBack) {
            mCallBack = (CallBack) getParentFragment();
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Override protected int getLayout() {
        return R.layout.fragment_channel_epg;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);

        Bundle bundle = getArguments();
        // Assumes the fragment was built by newInstance, so the arguments exist; getArguments
        // returns null otherwise and this line throws.
        String channelId = bundle.getString(KEY_EXTRA_CHANNEL_ID);
        mChannelEPGTask = new ChannelEPGTask(getTaskContext(), channelId, this);
        // The value of the "liveEpgInterval" config entry, after parseInterval, is what this
        // task's refresh is given.
        mChannelEPGTask.refresh(parseInterval(ConfigManager.getValue("liveEpgInterval")));
    }

    @Override public void onDestroyView() {
        if (mChannelEPGTask != null) {
            mChannelEPGTask.destroy();
        }
        super.onDestroyView();
    }

    @Override public void onTaskFailed(TaskError error) {
        // A connection error gets the network message; every other TaskError gets the empty-feed
        // message.
        if(error == TaskError.CONNECTION_ERROR){
            mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
        }else{
            mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_FEED_DATA));
        }
    }

    @Override public void onTaskSuccess(ChannelPrograms channelPrograms) {
        mLoadingLayout.hide();
        // A null or empty program array leaves the list unchanged and shows the empty message
        // instead.
        if (channelPrograms.getPrograms() == null || channelPrograms.getPrograms().length <= 0) {
            mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_GAME_STATE));
            return;
        }

        if (mAdapter != null) {
            mAdapter.setChannelPrograms(channelPrograms.getPrograms());
            mAdapter.notifyDataSetChanged();
            // The test uses reference identity, so a new object with the same content still counts
            // as a change. The offset is the header height: with live index 5, item 5 is placed
            // that many pixels below the top, leaving room for the sticky header.
            if (mLiveProgram == null || mLiveProgram != channelPrograms.getLiveProgram()) {
                mLiveProgram = channelPrograms.getLiveProgram();
                int offset = getResources().getDimensionPixelOffset(R.dimen.channel_list_header_height);
                mLinearLayoutManager.scrollToPositionWithOffset(channelPrograms.getLiveIndex(), offset);
                if (mCallBack != null) {
                    mCallBack.onProgramChanged(mLiveProgram);
                }
            }
        }
    }

    public ChannelPrograms.ChannelProgram getLiveProgram() {
        return mLiveProgram;
    }

    private void initComponent(View view) {
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        mLoadingLayout.showLoading();

        mAdapter = new RecyclerViewAdapter();
        final CStickyRecyclerHeadersDecoration headersDecor = new CStickyRecyclerHeadersDecoration(mAdapter);
        // Header views are cached by the decoration; invalidating them on each
        // notifyDataSetChanged makes the headers match the new array.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The layout manager is kept in a field so onTaskSuccess can scroll to the live program.
        recyclerView.setLayoutManager(mLinearLayoutManager = new LinearLayoutManager(getActivity()));

        recyclerView.addItemDecoration(headersDecor);

        recyclerView.setAdapter(mAdapter);
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<ItemViewHolder>
            implements StickyRecyclerHeadersAdapter<HeadViewHolder> {
        private LayoutInflater mLayoutInflater;
        private ChannelPrograms.ChannelProgram[] mChannelPrograms;

        public RecyclerViewAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        public void setChannelPrograms(ChannelPrograms.ChannelProgram[] channelPrograms) {
            this.mChannelPrograms = channelPrograms;
        }

        @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.comp_channel_epg_list_item, parent, false));
        }

        @Override public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            itemViewHolder.reset(getItem(position));
        }

        /**
         * Items with the same day value share one sticky header, e.g. today's programs sit under
         * one header and tomorrow's under a second. -1 is returned only when no array is set.
         */
        @Override public long getHeaderId(int position) {
            ChannelPrograms.ChannelProgram channelProgram = getItem(position);
            return channelProgram != null ? channelProgram.getDay() : -1;
        }

        @Override public HeadViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.comp_channel_epg_list_header, parent, false));
        }

        @Override public void onBindHeaderViewHolder(HeadViewHolder holder, int position) {
            holder.resetHeader(getItem(position));
        }

        @Override public int getItemCount() {
            return mChannelPrograms != null ? mChannelPrograms.length : 0;
        }

        public ChannelPrograms.ChannelProgram getItem(int position) {
            // Returns null until the first successful result; otherwise the position must be below
            // getItemCount.
            return mChannelPrograms != null ? mChannelPrograms[position] : null;
        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        public HeadViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * Only two labels exist: any day that is not today is labeled with the tomorrow string,
         * and both are formatted with the program's year value.
         */
        public void resetHeader(ChannelPrograms.ChannelProgram channelProgram) {
            if (channelProgram != null) {
                int textId;
                if (channelProgram.isToday()) {
                    textId = R.string.CHANNEL_TODAY;
                } else {
                    textId = R.string.CHANNEL_TOMORROW;
                }
                mTitle.setText(getString(textId, channelProgram.getYear()));
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTime;
        private TextView mDescription;
        private ImageView mLivePoint;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.tv_channel_time);
            mDescription = (TextView) itemView.findViewById(R.id.tv_channel_description);
            mLivePoint = (ImageView) itemView.findViewById(R.id.chanel_live_point);
        }

        /**
         * The live program is drawn in the accent color with the live marker; every other program
         * uses the primary text color and a plain dot.
         */
        public void reset(ChannelPrograms.ChannelProgram channelProgram) {
            if (channelProgram != null) {
                boolean isLive = channelProgram.isLive();

                int colorId;
                if (isLive) {
                    colorId = R.color.colorAccent;
                } else {
                    colorId = R.color.colorTextPrimary;
                }

                mTime.setText(channelProgram.getHour());
                mTime.setTextColor(getResources().getColor(colorId));
                mDescription.setText(channelProgram.getName());
                mLivePoint.setImageResource(isLive ? R.drawable.channel_time_live : R.drawable.channel_time_point);
            }
        }
    }

    /**
     事件回调
     */
    public interface CallBack {
        /**
         * Called on the main fragment's parent with the new live program whenever a refresh
         * reports a different one, including the first result.
         */
        void onProgramChanged(ChannelPrograms.ChannelProgram livingProgram);
    }
}
