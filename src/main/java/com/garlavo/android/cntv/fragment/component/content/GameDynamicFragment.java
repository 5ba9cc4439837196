/*
 * Loads a page of live highlight programs in the background and lists them, one row per program
 * with a time, a name and an event icon. On a phone, the fragment's own player is shown and plays
 * the first program and any row the user taps. On other devices that player stays hidden, and the
 * chosen program is passed to the parent fragment through Callback; when there is nothing to show,
 * null is passed instead. The adapter's selected row starts at the first, matching the program
 * opened when the list arrives. The task starts in onViewCreated and is destroyed in
 * onDestroyView.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.game.Programs;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.HighlightHelper;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.android.cntv.widget.player.CNTVVideoLayout;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

public class GameDynamicFragment extends CNTVBaseTrackingFragment
{
    private GameDetailsTask mGameDetailsTask;
    private GameDynamicAdapter mAdapter;
    private CNTVLoadingLayout mLoadingLayout;

    private CNTVVideoLayout mVideoLayout;

    /**
     * Set only when the parent fragment implements Callback; otherwise null, and cleared again on
     * detach.
     */
    private Callback mCallback;

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof Callback)
        {
            mCallback = (Callback) parentFragment;
        }
    }

    @Override
    public void onDetach()
    {
        mCallback = null;
        super.onDetach();
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_game_dynamic;
    }

    @Override
    protected String getPageName()
    {
        return "EventPage";
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);

        mGameDetailsTask = new GameDetailsTask();
        // Started after initComponent, so the loading view, player and adapter exist when the
        // task's callbacks use them.
        mGameDetailsTask.execute();
    }

    @Override
    public void onDestroyView()
    {
        if (mGameDetailsTask != null)
        {
            mGameDetailsTask.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed()
    {
        boolean ret = false;
        if (mVideoLayout != null && mVideoLayout.isFullScreen())
        {
            mVideoLayout.setFullScreen(false);
            ret = true;
        } else
        {
            ret = super.onBackPressed();
        }
        return ret;
    }

    private void initComponent(View rootView)
    {
        mLoadingLayout = (CNTVLoadingLayout) rootView.findViewById(R.id.loading_view);
        mVideoLayout = (CNTVVideoLayout) rootView.findViewById(R.id.video_layout);
        // Hidden until a non-empty result arrives on a phone; on other devices it stays hidden.
        mVideoLayout.setVisibility(View.GONE);
        mVideoLayout.initialize(getTaskContext());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_game_state);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter = new GameDynamicAdapter());
    }

    private void openVideo(Program program)
    {
        mVideoLayout.openVideo(program);
    }

    private class GameDynamicAdapter extends RecyclerView.Adapter<Holder> implements View.OnClickListener
    {
        /**
         * Null until the task delivers results, so getItemCount is 0 until then.
         */
        private Program[] mPrograms;

        private LayoutInflater mLayoutInflater;
        /**
         * Selected row, starting at 0 so the highlight matches the first program opened after
         * loading.
         */
        private int mCurrentPosition = 0;

        public GameDynamicAdapter()
        {
            mLayoutInflater = LayoutInflater.from(GameDynamicFragment.this.getActivity());
        }

        public void setPrograms(Program[] programs)
        {
            mPrograms = programs;
        }

        @Override
        public Holder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            return new Holder(mLayoutInflater.inflate(R.layout.game_state_item_layout, parent, false), this);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position)
        {
            // Each bind recolors the row according to whether it is the selected one.
            holder.setData(getItem(position), position, mCurrentPosition == position);
        }

        @Override
        public int getItemCount()
        {
            return mPrograms != null ? mPrograms.length : 0;
        }

        private Program getItem(int position)
        {
            // With programs set, an out-of-range position throws; with none set it returns null.
            return mPrograms != null ? mPrograms[position] : null;
        }

        @Override
        public void onClick(final View v)
        {
            // The tag holds the position stored by Holder.setData. notifyDataSetChanged rebinds
            // every row, so tapping row 3 after row 0 recolors both rows.
            mCurrentPosition = (int) v.getTag();
            notifyDataSetChanged();
            // Phones play the tapped program inline; the parent is told about it on any device
            // whenever a callback is attached.
            if (DeviceUtil.isPhone(getActivity()))
            {
                openVideo(getItem(mCurrentPosition));
            }
            if (mCallback != null)
            {
                mCallback.showGameDynamic(getItem(mCurrentPosition));
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder
    {
        private final TextView mDate;
        private final TextView mDescription;
        private final ImageView mImage;

        /**
         * Loaded per holder from resources: the normal text state list and the accent used for the
         * selected row.
         */
        private ColorStateList mColor;
        private ColorStateList mSelectedColor;

        public Holder(final View itemView, View.OnClickListener onClickListener)
        {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            mColor = getResources().getColorStateList(R.color.text_common_state);
            mSelectedColor = getResources().getColorStateList(R.color.colorAccent);
            mDate = (TextView) itemView.findViewById(R.id.tv_game_state_time);
            mDescription = (TextView) itemView.findViewById(R.id.tv_game_state_description);
            mImage = (ImageView) itemView.findViewById(R.id.iv_game_state_icon);
        }

        private void setData(Program program, int position, boolean isSelected)
        {
            if (program != null)
            {
                // The position is stored as the tag so the single shared click listener can tell
                // which row was tapped.
                itemView.setTag(position);
                mDate.setText(program.getReleaseDateFormat());
                mDate.setTextColor(isSelected ? mSelectedColor : mColor);
                mDescription.setText(program.getName());
                mDescription.setTextColor(isSelected ? mSelectedColor : mColor);
                // The icon is chosen from the program's player id together with its event type.
                mImage.setImageResource(HighlightHelper.getIcon(program.getPlayerId(), program.getEventType()));
            }
        }

    }

    /**
     * Fetches the highlights, then drives the loading view, fills the list and starts the first
     * playback or hands it to the parent.
     */
    private class GameDetailsTask extends BaseFragment.BaseTask<Programs>
    {

        @Override
        protected boolean onPreExecute(final boolean isRefresh)
        {
            // Shows the loading state before every run, whether it is a refresh or not.
            mLoadingLayout.showLoading();
            return true;
        }

        @Override
        protected boolean refreshable(final Programs programs, final TaskError error)
        {
            return true;
        }

        @Override
        protected Programs doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // The highlightVideoUrl config value, built with indexPage 0, pageSize 20 and type
            // live, is parsed into a new Programs object.
            Programs programs = CommonParser.parse(ConfigManager.getValue("highlightVideoUrl", null, new String[] { "indexPage", "0" }, new String[] { "pageSize", "20" }, new String[] { "type", "live" }), new Programs(
                    true));
            // The programs are initialized with the MM/dd pattern before the result is handed
            // back.
            programs.initialize("MM/dd");
            return programs;
        }

        @Override
        protected void onError(final TaskError error, final boolean isRefresh)
        {
            // Connection errors and all other errors differ only in the message shown; in both
            // cases the player is hidden.
            if (error == TaskError.CONNECTION_ERROR)
            {
                mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
                mVideoLayout.setVisibility(View.GONE);
            } else
            {
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_FEED_DATA));
                mVideoLayout.setVisibility(View.GONE);
            }
            // On non-phones the parent is told there is no program to show.
            if (!DeviceUtil.isPhone(getActivity()))
            {
                mCallback.showGameDynamic(null);
            }
        }

        @Override
        protected void onPostExecute(final Programs result, final boolean isRefresh)
        {
            // A null or empty program array falls through to the empty-state message.
            if (result.getPrograms() != null && result.getPrograms().length > 0)
            {
                if (DeviceUtil.isPhone(getActivity()))
                {
                    // Only phones reveal the inline player.
                    mVideoLayout.setVisibility(View.VISIBLE);
                }
                mLoadingLayout.hide();
                mAdapter.setPrograms(result.getPrograms());
                mAdapter.notifyDataSetChanged();

                // Phones play the first item inline; larger screens hand it to the parent.
                if (DeviceUtil.isPhone(getActivity()))
                {
                    openVideo(result.getPrograms()[0]);
                } else
                {
                    mCallback.showGameDynamic(result.getPrograms()[0]);
                }
            } else
            {
                mLoadingLayout.showMessage(getString(R.string.NO_DATA_EMPTY_GAME_STATE));
                if (!DeviceUtil.isPhone(getActivity()))
                {
                    mCallback.showGameDynamic(null);
                }
            }
        }
    }

    /**
     * Receives each program tapped in the list and, on non-phones, the first loaded program, or
     * null when loading fails or yields nothing.
     */
    public interface Callback
    {
        void showGameDynamic(Program program);
    }
}
