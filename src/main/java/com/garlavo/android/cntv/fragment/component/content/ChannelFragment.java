/*
 * Plays live TV channels in a paged layout, where each pager page is a ChannelEPGFragment for one
 * channel. Selecting a page opens that channel in the shared CNTVVideoLayout and fills the header
 * with the current program's title and start time. Channel data comes from the CustomData
 * singleton. When it reports a geo failure, only a blocked message is shown, and no video layout,
 * pager or tabs are set up. Child EPG pages report program changes back through onProgramChanged,
 * which is filtered against the selected page. An account-change broadcast refreshes the player
 * while the view exists.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import android.support.v4.app.FragmentPagerAdapter;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.util.ReceiverHelper;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.android.cntv.widget.CNTVViewPager;
import com.garlavo.android.cntv.widget.player.CNTVVideoLayout;
import com.garlavo.common.application.extra.Extras;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChannelFragment extends CNTVBaseTrackingFragment implements ChannelEPGFragment.CallBack
{
    /**
     * Created in initComponent only when the channel list is not geo-blocked, and null otherwise.
     */
    private ChannelFragmentAdapter mFragmentAdapter;
    /**
     * Null on the geo-blocked path, so every lifecycle hook checks it before forwarding.
     */
    private CNTVVideoLayout mVideoLayout;
    /**
     * Index of the selected page, -1 until the pager reports a first selection through
     * onPageSelected or onDefaultSelected.
     */
    private int mCurrentIndex = -1;

    private TextView mLiveEpgDescription;
    private TextView mLiveEpgDate;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_channel;
    }

    @Override
    protected String getPageName()
    {
        return "ChannelPage";
    }

    @Override
    protected String getProductId()
    {
        return "livechannel";
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        ReceiverHelper.registerAccountChanged(getActivity(), mBroadcastReceiver);
        initComponent(view);
    }

    @Override
    public void onDestroyView()
    {
        ReceiverHelper.unregister(getActivity(), mBroadcastReceiver);
        // The null check covers the geo-blocked path, where no player was ever assigned.
        if (mVideoLayout != null)
        {
            mVideoLayout.destroy();
        }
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
        // A full-screen player consumes the back press by leaving full screen; only otherwise does
        // the base class handle it.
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
        CNTVLoadingLayout loading = (CNTVLoadingLayout) rootView.findViewById(R.id.loading_view);

        final Channels channels = CustomData.getCurrentInstance().getChannels();
        // The geo check decides between a static blocked message and the full player UI.
        if (channels.isFailedGeo())
        {
            loading.showMessage(getString(R.string.CHANNEL_BLOCKED));
        } else
        {
            loading.hide();
            mVideoLayout = (CNTVVideoLayout) rootView.findViewById(R.id.video_layout);
            // Initialized before the pager and its listener are wired, because the listener's
            // selection callbacks call openVideo on it.
            mVideoLayout.initialize(getTaskContext());

            mLiveEpgDescription = (TextView)rootView.findViewById(R.id.tv_channel_description);
            mLiveEpgDate = (TextView) rootView.findViewById(R.id.tv_channel_date);

            CNTVViewPager viewpager = (CNTVViewPager) rootView.findViewById(R.id.vp_live);
            viewpager.setOnPageChangeListener(mOnPageChangeListener);
            viewpager.setAdapter(mFragmentAdapter = new ChannelFragmentAdapter(getChildFragmentManager()));

            // The start page is the index Channels returns for the channel id in the fragment
            // arguments, so the arguments must be present here.
            final int defaultIndex = mFragmentAdapter.getChannels().getChannelIndex(getArguments().getString(Extras.key(K.EXTRA.ID)));
            viewpager.setCurrentItem(defaultIndex);

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_live);
            tabLayout.setupWithViewPager(viewpager);
            // Icons are set on tabs 0 and 1, so the channel list must hold at least two entries;
            // getTabAt returns null beyond the last tab.
            tabLayout.getTabAt(0).setIcon(R.drawable.channel_icon_cctv_state);
            tabLayout.getTabAt(1).setIcon(R.drawable.channel_icon_cctv5plus_state);
        }
    }

    /**
     * On an account-changed broadcast the player is refreshed; nothing happens while it is null.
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

    /**
     * SimpleDateFormat pattern with quoted literals giving year, month, day, full weekday name and
     * 24-hour time.
     */
    private static final String DATE_FORMAT = "yyyy'年'MM'月'dd日 EEEE HH:mm";

    /**
     * Shows a program only when it belongs to the selected page's channel. With page 1 selected, a
     * program whose channel id differs from channel 1's ext id is dropped, so reports from
     * neighbouring EPG pages cannot overwrite the header. A null program is ignored too.
     */
    private void updateChannel(final ChannelPrograms.ChannelProgram chProgram)
    {
        if (mLiveEpgDate == null || mLiveEpgDescription == null) {
            return;
        }

        String channelId = mFragmentAdapter.getChannel(mCurrentIndex).getExtId();
        if ( chProgram != null && chProgram.getChannelId().equals(channelId)) {
            mLiveEpgDescription.setText(chProgram.getName());
            // The default locale also decides the weekday name.
            DateFormat textFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            mLiveEpgDate.setText(textFormat.format(chProgram.getStartTime()));
        }
    }

    private CNTVViewPager.OnPageChangeListener mOnPageChangeListener = new CNTVViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(final int position)
        {
            // Records the index, opens that channel's stream, then shows the live program held by
            // that page's EPG fragment.
            mCurrentIndex = position;
            mVideoLayout.openVideo(mFragmentAdapter.getChannel(position));
            updateChannel(mFragmentAdapter.getItem(position).getLiveProgram());
        }

        @Override
        public void onPageScrollStateChanged(final int state)
        {

        }

        // Same three steps as onPageSelected, for the selection CNTVViewPager reports as the
        // default.
        @Override
        public void onDefaultSelected(final int position)
        {
            mCurrentIndex = position;
            mVideoLayout.openVideo(mFragmentAdapter.getChannel(position));
            updateChannel(mFragmentAdapter.getItem(position).getLiveProgram());
        }
    };

    public class ChannelFragmentAdapter extends FragmentPagerAdapter
    {
        /**
         * One EPG fragment per position, built on first request and reused afterwards, so repeated
         * getItem calls for a position return the same instance.
         */
        private final SparseArray<ChannelEPGFragment> mFragments = new SparseArray<>();
        private final Channels mChannels = CustomData.getCurrentInstance().getChannels();

        public ChannelFragmentAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public ChannelEPGFragment getItem(final int position)
        {
            ChannelEPGFragment fragment = mFragments.get(position);
            if (null == fragment)
            {
                // Each page is keyed by the channel's ext id, which is the id updateChannel
                // compares against.
                mFragments.put(position, fragment = ChannelEPGFragment.newInstance(getChannel(position).getExtId()));
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            // Zero pages when channels or its array is null.
            return mChannels != null && mChannels.getChannels() != null ? mChannels.getChannels().length : 0;
        }

        public Channels.Channel getChannel(final int position)
        {
            // Null when there is no channel array; an out-of-range position throws
            // ArrayIndexOutOfBoundsException.
            return mChannels != null && mChannels.getChannels() != null ? mChannels.getChannels()[position] : null;
        }

        public Channels getChannels()
        {
            return mChannels;
        }
    }

    /**
     * Child EPG fragments call this, and updateChannel's channel filter decides whether the header
     * changes.
     */
    @Override
    public void onProgramChanged(final ChannelPrograms.ChannelProgram channelProgram)
    {
        updateChannel(channelProgram);
    }
}
