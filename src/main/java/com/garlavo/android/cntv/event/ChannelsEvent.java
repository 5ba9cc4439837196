/*
 * Wraps an array of Channels.Channel in one public field for passing around.
 */
package com.garlavo.android.cntv.event;

import com.garlavo.android.cntv.bean.tvlive.Channels;

public class ChannelsEvent {
    public Channels.Channel[] channels;
}
