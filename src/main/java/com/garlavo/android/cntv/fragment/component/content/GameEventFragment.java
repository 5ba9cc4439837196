/*
 * Loads a game's event list (Edls) in the background and shows it as a clickable list with one row
 * highlighted. The feed address comes from the edlFeedUrl config value, filled with the edl path
 * of the IDetails passed in the arguments. A parent fragment that implements Callback supplies the
 * current play time and receives clicked event times. For non-live details, a Handler polls that
 * play time every liveEpgInterval and moves the highlight to the matching event. onAttach captures
 * the parent, onViewCreated reads the arguments and starts loading, and onDestroyView stops both
 * the task and the timer.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.Edls;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.android.cntv.util.EdlHelper;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.ArrayList;

public class GameEventFragment extends CntvBaseFragment {
    /**
     * What the timer message means: the next play-time check that updates the highlight.
     */
    private static final int HANDLE_MSG_EVENT = 1;
    private IDetails mDetails;
    private CNTVLoadingLayout mLoadingLayout;
    private GameEventAdapter mAdapter;
    private GameEventTask mEventTask;
    /**
     * This stays null when the parent does not implement Callback, and then clicks and
     * highlighting do nothing.
     */
    private Callback mCallback;


    public static GameEventFragment newInstance(Bundle args) {
        GameEventFragment fragment = new GameEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof Callback) {
            mCallback = (Callback) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_game_event;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold the details under DETAIL_OBJECT, because refreshEvent calls
        // isLive on it without a null check.
        mDetails = (IDetails) getArguments().getSerializable(Extras.key(K.EXTRA.DETAIL_OBJECT));
        initComponent(view);
        mEventTask = new GameEventTask();
        // The task refreshes on the same config interval that drives the highlight timer.
        mEventTask.refresh(parseInterval(ConfigManager.getValue("liveEpgInterval")));
    }

    @Override
    public void onDestroyView() {
        if (mEventTask != null) {
            mEventTask.destroy();
        }
        // Pending messages are dropped so the handler does not update an adapter whose view is
        // gone.
        mHandler.removeMessages(HANDLE_MSG_EVENT);
        super.onDestroyView();
    }

    private void initComponent(View view) {
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        mLoadingLayout.showLoading();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_game_state);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new GameEventAdapter();
        recyclerView.setAdapter(mAdapter);
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAdapter != null && mCallback != null) {
                // A result of -1 means no matching event, and the current highlight is kept.
                int position = mAdapter.findEvent(mCallback.requestPlayTime());
                if (position > -1) {
                    mAdapter.setCurrentPostion(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // The handler queues itself again, so polling repeats until the view is destroyed or
            // the details turn live.
            refreshEvent();
        }
    };

    private void refreshEvent() {
        // Clearing first keeps at most one message queued, even though loading, clicks and the
        // handler all call this.
        mHandler.removeMessages(HANDLE_MSG_EVENT);
        // Live details get no highlight timer; for them the task's refreshable returns true
        // instead.
        if (!mDetails.isLive()) {
            mHandler.sendEmptyMessageDelayed(HANDLE_MSG_EVENT, parseInterval(ConfigManager.getValue("liveEpgInterval")));
        }
    }


    private class GameEventAdapter extends RecyclerView.Adapter<Holder> implements View.OnClickListener {
        private LayoutInflater mLayoutInflater;
        private ArrayList<Edls.Edl> mEdls;
        /**
         * -1 means no row is highlighted, and setEdls does not reset it.
         */
        private int mCurrentPostion = -1;

        public GameEventAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        public void setEdls(ArrayList<Edls.Edl> edls) {
            mEdls = edls;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(mLayoutInflater.inflate(R.layout.game_state_item_layout, parent, false), this);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.reset(getItem(position), position, mCurrentPostion == position);
        }

        @Override
        public int getItemCount() {
            return mEdls != null ? mEdls.size() : 0;
        }

        @Override
        public void onClick(View v) {
            // A click only takes effect when the parent allows it. The position comes from the tag
            // set in reset, and the parent gets that event's time.
            if (mCallback != null && mCallback.requestStateClickable()) {
                mCurrentPostion = (int) v.getTag();
                notifyDataSetChanged();
                mCallback.onGameStateClick(getItem(mCurrentPostion).getTime());
            }
            // Restarting the timer keeps the clicked selection for a full interval before the next
            // poll can move it.
            refreshEvent();
        }


        public Edls.Edl getItem(int position) {
            return mEdls != null ? mEdls.get(position) : null;
        }

        public void setCurrentPostion(int postion) {
            this.mCurrentPostion = postion;
        }

        /**
         * Walks from the last entry to the first and remembers the last index whose parsed ft is
         * not after the position. Example with ft values parsing to 300, 200, 100 at indices 0, 1,
         * 2 and position 250: index 2 sets pos 2, index 1 sets pos 1, and index 0 is after 250, so
         * it returns 1. A position below 100 returns -1, and one at 300 or more returns 0.
         */
        public int findEvent(long postion) {
            int pos = -1;
            if (mEdls != null) {
                int count = mEdls.size();
                for (int index = count - 1; index >= 0; index--) {
                    Edls.Edl item = mEdls.get(index);
                    // Any entry with a non-seekable time makes the whole search fail with -1.
                    if (!isEventTimeAvailable(item.getFt())) {
                        return -1;
                    }
                    if (postion < CommonUtil.parseTime(item.getFt())) {
                        return pos;
                    }
                    pos = index;
                }
            }
            return pos;
        }

    }

    private class Holder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView description;
        private ImageView icon;
        private View.OnClickListener mListener;
        private final SparseIntArray mSparseIntArray;
        private ColorStateList mColor;
        private ColorStateList mSelectedColor;

        public Holder(View itemView, View.OnClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(listener);
            time = (TextView) itemView.findViewById(R.id.tv_game_state_time);
            description = (TextView) itemView.findViewById(R.id.tv_game_state_description);
            icon = (ImageView) itemView.findViewById(R.id.iv_game_state_icon);
            // The icon set depends on the details' player id and is null without details.
            mSparseIntArray = mDetails != null ? EdlHelper.getIcons(mDetails.getPlayerId()) : null;
            mColor = getResources().getColorStateList(R.color.text_common_state);
            mSelectedColor = getResources().getColorStateList(R.color.colorAccent);
        }

        public void reset(Edls.Edl item, int position, boolean select) {
            boolean seekable = isEventTimeAvailable(item.getFt());
            // Only seekable rows listen for clicks. Other rows show gt instead of ft and ignore
            // taps.
            itemView.setOnClickListener(seekable ? mListener : null);
            // onClick reads the row position back from this tag.
            itemView.setTag(position);
            time.setText(seekable ? item.getFt() : item.getGt());
            time.setTextColor(select ? mSelectedColor : mColor);
            icon.setImageResource(EdlHelper.getIcon(mSparseIntArray, item.getT()));
            description.setText(item.getDescription());
            description.setTextColor(select ? mSelectedColor : mColor);
        }
    }

    /**
     * A time counts as seekable when it is empty or has no 'T'. Values containing 'T' are not
     * seekable.
     */
    private static boolean isEventTimeAvailable(String time) {
        return TextUtils.isEmpty(time) || !time.contains("T");
    }

    private class GameEventTask extends BaseFragment.BaseTask<Edls> {
        @Override
        protected boolean onPreExecute(boolean showLoadingUI) {
            mLoadingLayout.showLoading();
            return true;
        }

        @Override
        protected Edls doInBackground() throws NotFoundException, ConnectionException, ParserException {
            if (mDetails != null) {
                // The edlPath placeholder in the configured feed URL is filled from the details,
                // and the parsed feed is reverted and validated before it is returned.
                Edls edls = CommonParser.parse(ConfigManager.getValue("edlFeedUrl", null, new String[][]{
                        new String[]{"edlPath", mDetails.getEdlPath()},
                }), new Edls());
                edls.revert();
                return edls.validate();
            }
            // With no details there is no result, and validate below rejects null.
            return null;
        }

        @Override
        protected void onError(TaskError error, boolean showLoadingUI) {
            // Connection failures get a network message, and every other error is shown as an
            // empty feed.
            if (error == TaskError.CONNECTION_ERROR) {
                mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
            } else {
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_FEED_DATA));
            }
        }

        @Override
        protected void onPostExecute(Edls o, boolean showLoadingUI) {
            mLoadingLayout.hide();
            // The new list replaces the old one while mCurrentPostion is kept.
            mAdapter.setEdls(o.getEdls());
            mAdapter.notifyDataSetChanged();
            // The highlight timer starts only once data has arrived.
            refreshEvent();
        }

        @Override
        protected boolean validate(Edls o) {
            // A result with no events counts as invalid.
            return o != null && o.getEdls() != null && o.getEdls().size() > 0;
        }

        @Override
        protected boolean refreshable(Edls o, TaskError error) {
            // Only live details are marked refreshable, which matches refreshEvent skipping its
            // timer for them.
            return mDetails != null && mDetails.isLive();
        }
    }

    /**
     * What the event list needs from its parent: the play time that findEvent compares with event
     * times, a gate for clicks, and a receiver for the clicked event's time.
     */
    public interface Callback {
        long requestPlayTime();

        void onGameStateClick(long time);

        boolean requestStateClickable();
    }
}
