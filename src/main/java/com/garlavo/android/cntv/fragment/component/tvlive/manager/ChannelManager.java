/*
 * Holds the channel list as a singleton: the raw order from the loaded Channels data, a lookup by
 * channel id, and a display array where channels with permission 0 come before the rest. The
 * display array is built at creation and rebuilt on every AccountEvent received from the default
 * EventBus. A ChannelsEvent carrying that same array is posted only when the rebuild changed a
 * slot or a permission.
 */
package com.garlavo.android.cntv.fragment.component.tvlive.manager;

import android.content.Context;

import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Channels.Channel;
import com.garlavo.android.cntv.event.AccountEvent;
import com.garlavo.android.cntv.event.ChannelsEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ChannelManager {

    private static ChannelManager sInstance;

    public static void createInstance(Context context, Channels channels) {
        if (sInstance == null) {
            sInstance = new ChannelManager(context, channels);
        }
    }

    public static ChannelManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    private static final boolean SORT = true;

    private final int mLength;

    /**
     * mRawChannels keeps the input order; mChannels is a separate array of the same length that
     * buildChannels fills and reorders in place.
     */
    private final Channel[] mChannels, mRawChannels;

    private final HashMap<String, Channel> mChannelsMap;

    private ChannelManager(Context context, Channels data) {
        EventBus.getDefault().register(this);

        Channel[] channels;
        // Null data yields an empty list, so both arrays have length 0 and getChannels returns an
        // empty array.
        if (data == null) {
            channels = new Channel[0];
        } else {
            channels = data.getChannels();
        }

        HashMap<String, Channel> channelsMap = new HashMap<String, Channel>();

        int length = channels.length;
        for (int i = 0; i < length; i++) {
            Channel item = channels[i];
            // Each channel's index records its position in the raw order, not the display order. A
            // repeated id leaves the map pointing at the later channel.
            item.setIndex(i);
            channelsMap.put(item.getId(), item);
        }

        mLength = length;
        mChannels = new Channel[mLength];
        mRawChannels = channels;
        mChannelsMap = channelsMap;

        // The first build fills the empty array, so it reports a change, but nothing is posted
        // from the constructor.
        buildChannels();
    }

    /**
     * Returns the live array, whose order may change after an AccountEvent.
     */
    public Channel[] getChannels() {
        return mChannels;
    }

    public Channel getChannel(String channelId) {
        return mChannelsMap.get(channelId);
    }

    public void onEvent(AccountEvent event) {
        if (buildChannels()) {
            ChannelsEvent channelsEvent = new ChannelsEvent();
            channelsEvent.channels = mChannels;
            EventBus.getDefault().post(channelsEvent);
        }
    }

    /**
     * Orders accessible channels first, followed by restricted ones.
     * Returns whether the ordering or any permission changed.
     */
    private boolean buildChannels() {
        boolean changed = false;

        int length = mLength;
        Channel[] destin = mChannels;
        Channel[] origin = mRawChannels;

        int permission;
        // Account presence is read from the current CustomData on every build.
        boolean authorized = CustomData.getCurrentInstance().getAccount() != null;

        int index = 0;
        for (int i = 0; i < length; i++) {
            Channel channel = origin[i];
            // permission starts at 0 for each channel and is written back to the channel when its
            // stored value differs.
            permission = 0;

            if (channel.isNoAccess() && authorized) {
                // Do nothing.
            }

            if (channel.getPermission() != permission) {
                changed = true;
                channel.setPermission(permission);
            }

            // First pass: channels with permission 0 are packed from slot 0 in raw order. For
            // example, with raw order A, B, C where only B is restricted, slots become A, C, then
            // B from the second pass.
            if (permission == 0) {
                if (destin[index] != channel) {
                    destin[index] = channel;
                    changed = true;
                }

                index++;
            }
        }

        // The second pass runs only when slots remain. It appends every channel with a nonzero
        // permission, again in raw order, so index ends at length.
        if (index < length) {
            for (int i = 0; i < length; i++) {
                Channel channel = origin[i];
                if (channel.getPermission() != 0) {
                    if (destin[index] != channel) {
                        destin[index] = channel;
                        changed = true;
                    }

                    index++;
                }
            }
        }

        return changed;
    }

}
