/*
 * Presents the game, channel and news video lists as one sequence, in that order, for index-based
 * access. A null list counts as empty, and the lists are held by reference, not copied.
 */
package com.garlavo.android.cntv.bean.home;

import java.util.List;

public class HomeViews {

    private List<HomeItem> mGameList;
    private List<HomeItem> mChannelList;

    public HomeItem getItem(final int index) {
        // Out-of-range indices return null. Example: 3 games, 2 channels and 4 videos give size 9.
        // Index 4 falls in the channel block starting at 3 and returns channel 1; index 5 returns
        // video 0.
        if (index < 0 || index >= getSize())
            return null;

        if (mGameList != null) {
            final int start = 0;
            if (index >= start && index < mGameList.size() + start)
                return mGameList.get(index - start);
        }

        if (mChannelList != null) {
            final int start = getGameSize();
            if (index >= start && index < mChannelList.size() + start)
                return mChannelList.get(index - start);
        }

        if (mNewsVideoList != null) {
            // The offset uses the null-safe size helpers, so a missing earlier list shifts
            // nothing.
            final int start = (getGameSize() + getChannelSize());
            if (index >= start && index < mNewsVideoList.size() + start)
                return mNewsVideoList.get(index - start);
        }

        return null;

    }

    public void setGames(List<HomeItem> list) {
        mGameList = list;
    }

    public void setChannels(List<HomeItem> list) {
        mChannelList = list;
    }

    private List<HomeItem> mNewsVideoList;

    public void setNewsVideos(List<HomeItem> list) {
        mNewsVideoList = list;
    }

    public int getSize() {
        int count = 0;
        if (mGameList != null) {
            count += mGameList.size();
        }
        if (mChannelList != null) {
            count += mChannelList.size();
        }
        if (mNewsVideoList != null) {
            count += mNewsVideoList.size();
        }
        return count;
    }

    private int getGameSize() {
        return mGameList != null ? mGameList.size() : 0;
    }

    private int getChannelSize() {
        return mChannelList != null ? mChannelList.size() : 0;
    }

}
