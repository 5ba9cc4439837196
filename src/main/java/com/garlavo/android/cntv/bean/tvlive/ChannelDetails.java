/*
 * Adapts a live TV channel and its schedule to the IDetails interface. The constructor copies id,
 * name and program id from a Channels.Channel and turns each Schedule.EPG into a ChannelProgram.
 * Most interface methods return fixed values: null for league, description, date, title, path and
 * game fields, true for isLive, false for isFree, isBlocked and hasLiveStates, and video type 2.
 */
package com.garlavo.android.cntv.bean.tvlive;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.bean.game.IDetails;

import java.io.Serializable;

public class ChannelDetails implements Serializable, IDetails {
    private static final long serialVersionUID = 1556404437354582426L;
    private String mChannelId;
    /**
     * The empty-string default is overwritten by the constructor with whatever channel.getName()
     * returns.
     */
    private String mName = "";
    private String mProgramId;

    private ChannelProgram[] mPrograms;

    public ChannelDetails(Channels.Channel channel, Schedule.EPG[] programs) {
        mChannelId = channel.getId();
        mName = channel.getName();
        mProgramId = channel.getProgramId();
        setEPGs(programs);
    }

    /**
     * Replaces mPrograms with a fresh array; a null input yields a zero-length array, so
     * getPrograms never returns null once constructed.
     */
    public void setEPGs(Schedule.EPG[] programs) {
        final int readLen = (programs != null) ? programs.length : 0;
        mPrograms = new ChannelProgram[readLen];
        for (int i = 0; i < readLen; i++) {
            // Each element must be non-null, because the ChannelProgram constructor reads its
            // fields.
            final Schedule.EPG epg = programs[i];
            mPrograms[i] = new ChannelProgram(epg);
        }
    }

    @Override
    public String getLeagueName() {
        return null;
    }

    @Override
    public String getPlayerId() {
        return "channel";
    }

    @Override
    public String getLeagueId() {
        return null;
    }

    @Override
    public String getId() {
        return mChannelId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getProgramId() {
        return mProgramId;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isFree() {
        return false;
    }

    @Override
    public String getPublishDate() {
        return null;
    }

    @Override
    public String getEdlPath() {
        return null;
    }

    @Override
    public String getTrackSelectedEventMsg() {
        return null;
    }

    @Override
    public int getVideoType() {
        return 2;
    }

    @Override
    public String getGameId() {
        return null;
    }

    @Override
    public String createVideoDescription(String player) {
        return mName;
    }

    @Override
    public String getShareContent(String formatContent, String[] vodValues) {
        // Needs at least three vodValues, and formatContent must accept four arguments with the
        // channel name third; e.g. values a, b, c give format(formatContent, a, b, name, c).
        return String.format(formatContent, vodValues[0], vodValues[1], getName(), vodValues[2]);
    }

    @Override
    public boolean hasLiveStates() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public String getPage() {
        return C.CNTVPage.CHANNEL;
    }

    @Override
    public String getVideoPageOnPhone() {
        return "ChannelDetailsPage";
    }

    public ChannelProgram[] getPrograms() {
        return mPrograms;
    }

    @Override
    public String getProductIdPrefix() {
        return "livechannel";
    }

    @Override
    public String getQosPageName() {
        // Appending the name gives each channel a distinct page label.
        return "ChannelDetailPage: " + mName;
    }
}
