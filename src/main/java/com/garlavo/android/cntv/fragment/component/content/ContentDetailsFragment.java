/*
 * Shows one program or game. The IDetails object serialized in the arguments is opened in the
 * video layout, and its name and date fill the header. A two-tab pager below holds a news-video
 * list and a game-event list. The game-event tab calls back through GameEventFragment.Callback to
 * seek the player, to ask whether seeking is allowed, and to read the play position.
 * Account-change broadcasts refresh the player between onViewCreated and onDestroyView.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.game.Program;
import android.support.v4.app.FragmentPagerAdapter;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.util.ReceiverHelper;
import com.garlavo.android.cntv.widget.player.CNTVVideoLayout;
import com.garlavo.common.application.extra.Extras;

public class ContentDetailsFragment extends CNTVBaseTrackingFragment implements GameEventFragment.Callback
{

    /**
     * Null when the arguments carry no detail object; the video and header are then left empty.
     */
    private IDetails mDetails;
    private TextView mDescription;
    private TextView mDate;
    private CNTVVideoLayout mVideoLayout;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_content_detail;
    }

    @Override
    protected String getPageName()
    {
        String detailInfo = "";
        if (mDetails != null)
        {
            // With id 42 and name Final the page name becomes GameDetailPage[42][Final]; without
            // details it is just GameDetailPage.
            detailInfo = "[" + mDetails.getId() + "][" + mDetails.getName() + "]";
        }

        return "GameDetailPage" + detailInfo;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        // Read first so initComponent can open the video and fill the header from it.
        mDetails = (IDetails)getArguments().getSerializable(Extras.key(K.EXTRA.DETAIL_OBJECT));

        super.onViewCreated(view, savedInstanceState);
        ReceiverHelper.registerAccountChanged(getActivity(), mBroadcastReceiver);
        initComponent(view);
    }

    @Override
    public void onDestroyView()
    {
        if (mVideoLayout != null)
        {
            mVideoLayout.destroy();
        }
        ReceiverHelper.unregister(getActivity(), mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mVideoLayout != null)
        {
            mVideoLayout.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mVideoLayout != null)
        {
            mVideoLayout.onPause();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        boolean ret = false;
        // Leaving full screen consumes the back press; otherwise the base class decides.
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

    /**
     * Refreshes the player on account-change broadcasts. It is registered in onViewCreated and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (mVideoLayout != null)
            {
                mVideoLayout.refresh();
            }
        }
    };

    private void initComponent(View rootView)
    {
        mDescription = (TextView) rootView.findViewById(R.id.content_description);
        mDate = (TextView) rootView.findViewById(R.id.content_date);
        mVideoLayout = (CNTVVideoLayout) rootView.findViewById(R.id.video_layout);
        mVideoLayout.initialize(getTaskContext());
        if (mDetails != null)
        {
            mVideoLayout.openVideo(mDetails);
            refreshDetailInfo(mDetails);
        }

        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new DetailFragmentAdapter(getChildFragmentManager()));

        TabLayout mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // The icons match the adapter's two fixed tabs.
        mTabLayout.getTabAt(0).setIcon(R.drawable.news_video_icon_state);
        mTabLayout.getTabAt(1).setIcon(R.drawable.game_event_icon_state);
    }

    private void refreshDetailInfo(IDetails detail)
    {
        if (mDescription != null && mDate != null && detail != null)
        {
            mDescription.setText(detail.getName());

            // Programs and games format their dates differently; any other IDetails type leaves
            // the date text unchanged.
            if(detail instanceof Program) {
                mDate.setText(((Program)detail).getReleaseDateFormat());
            }else if (detail instanceof Game){
                mDate.setText(((Game)detail).getDateFormat());
            }
        }
    }

    private class DetailFragmentAdapter extends FragmentPagerAdapter
    {
        /**
         * Fixed tab count: position 0 is news video, and every other position, here only 1, is
         * game events.
         */
        private static final int SIZE = 2;
        private static final int POS_NEWS_VIDEO = 0;

        public DetailFragmentAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position)
        {
            if (POS_NEWS_VIDEO == position)
            {
                return NewsVideoFragment.newInstance(false);
            }else {
                // The game-event page receives this fragment's whole arguments bundle, including
                // the detail object.
                return GameEventFragment.newInstance(getArguments());
            }
        }

        @Override
        public int getCount()
        {
            return SIZE;
        }
    }

    @Override
    public void onGameStateClick(long time)
    {
        // Negative times are ignored; any other time seeks the player.
        if (time >= 0)
        {
            mVideoLayout.seekTo(time);
        }
    }

    @Override
    public boolean requestStateClickable()
    {
        // Seeking is offered only while the player reports a playback state and the stream is not
        // live.
        return mVideoLayout != null && mVideoLayout.isInPlaybackState() && !mVideoLayout.isLive();
    }

    @Override
    public long requestPlayTime()
    {
        // Reports 0 when there is no player.
        return mVideoLayout != null ? mVideoLayout.getCurrentPosition() : 0;
    }
}
