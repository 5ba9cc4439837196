/*
 * Shows one tab per player in the current CustomData, and each tab holds a ProgramListFragment for
 * that player. The ViewPager's adapter uses this fragment's child fragment manager, and the
 * TabLayout takes its titles from that adapter. This fragment's arguments are forwarded to every
 * tab, so the page settings reach each list.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.league.Players;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;

public class ProgramsFragment extends CNTVBaseTrackingFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_programs;
    }

    @Override
    protected String getPageName() {
        return "VideoPage";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initComponent(View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        ProgramsAdapter programsAdapter = new ProgramsAdapter(getChildFragmentManager());
        viewPager.setAdapter(programsAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class ProgramsAdapter extends FragmentPagerAdapter {

        /**
         * Read once, when the adapter is built; a null array gives zero tabs.
         */
        private final Players.Player[] mPlayers;

        public ProgramsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            mPlayers = CustomData.getCurrentInstance().getPlayers().getPlayers();
        }

        @Override
        public int getCount() {
            return mPlayers != null ? mPlayers.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return ProgramListFragment.newInstance(getArguments(), getPlayer(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Players.Player player = getPlayer(position);
            // A null player, which happens only when the array is null, gives an empty title.
            return player != null ? player.getName() : "";
        }

        public Players.Player getPlayer(int position) {
            return mPlayers != null ? mPlayers[position] : null;
        }
    }
}
