/*
 * Parsed XML channel list with a status code and server date. After parsing, initialize stamps
 * each Channel with its position, and getChannelIndex looks a channel up by either of its two ids.
 * Each Channel presents itself as a live, non-free, never-blocked detail item and schedule row
 * with fixed player and league ids. Its permission and live program are set from outside through
 * setters.
 */
package com.garlavo.android.cntv.bean.tvlive;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.widget.ScheduleView;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Channels implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = 3184969564306799543L;

    private String code;
    private String serverDate;
    /**
     * Channel elements are read from under a channels element.
     */
    @AutoFill(path = "channels")
    private Channel[] channel;

    public Channel[] getChannels() {
        return channel;
    }

    /**
     * Call after parsing: numbers the channels in feed order.
     */
    public void initialize() {
        if (channel == null) return;
        for (int i = 0; i < channel.length; i++) channel[i].setIndex(i);
    }

    public String getServerDate() {
        return serverDate;
    }

    /**
     * Returns the first position whose extId or id equals the given id, with extId tested first;
     * -1 when id is null, no channels are loaded or nothing matches. Example: an id equal to the
     * third channel's extId returns 2.
     */
    public int getChannelIndex(String id) {
        if (channel != null) {
            for (int i = 0; i < channel.length; i += 1) {
                Channel c = channel[i];
                if (id != null && (id.equals(c.getExtId()) || id.equals(c.getId()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isFailedGeo() {
        // Case-insensitive, so failedgeo, FailedGeo and FAILEDGEO all match; a null code gives
        // false.
        return "failedgeo".equalsIgnoreCase(this.code);
    }

    /**
     * All detail and row getters return constants except id, name and programId; getDescription
     * repeats name and getEdlPath is null.
     */
    public static class Channel implements Serializable, IDetails, ScheduleView.Row {
        private static final long serialVersionUID = -6779850078440974629L;

        private String id;
        private String extId;
        private String programId;
        private String name;
        private String seoName;
        private boolean noAccess;

        /**
         * 0 when the channel may be played, set by the channel list; index is its feed position.
         */
        @AutoFill(ignore = true)
        private int permission, index;

        /**
         * Not parsed; set through setLiveProgram, separately from the liveProgram that
         * ChannelPrograms tracks.
         */
        @AutoFill(ignore = true)
        private ChannelPrograms.ChannelProgram liveProgram;

        @Override
        public String getPlayerId() {
            return "channel";
        }

        @Override
        public String getLeagueId() {
            return "channel";
        }

        @Override
        public String getLeagueName() {
            return "CHANNEL";
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return name;
        }

        @Override
        public String getEdlPath() {
            return null;
        }

        @Override
        public String getPage() {
            return C.CNTVPage.CHANNEL;
        }

        public String getExtId() {
            return extId;
        }

        @Override
        public String getProgramId() {
            return programId;
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public boolean isLive() {
            return true;
        }

        /**
         * Fixed at 2 for every channel, while NewsVideo reports 1.
         */
        public int getMediaType() {
            return 2;
        }

        @Override
        public boolean isBlocked() {
            return false;
        }

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }

        public boolean isNoAccess() {
            return noAccess;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getSeoName() {
            return seoName;
        }

        public ChannelPrograms.ChannelProgram getLiveProgram() {
            return liveProgram;
        }

        public void setLiveProgram(ChannelPrograms.ChannelProgram program) {
            this.liveProgram = program;
        }
    }
}
