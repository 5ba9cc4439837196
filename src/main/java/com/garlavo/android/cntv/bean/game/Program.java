/*
 * Describes one on-demand program and serves it through the IDetails contract; it is never live,
 * never blocked and has no EDL path. Instances come either from the no-argument constructor for
 * parsing or from a home-page Dl entry. Programs.initialize sets isFree and calls
 * setReleaseDateFormat. That call caches the display string that getReleaseDateFormat returns, so
 * the string stays null until then.
 */
package com.garlavo.android.cntv.bean.game;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.bean.home.HomeDL;
import com.garlavo.common.util.DateUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class Program implements Serializable, IDetails {

    private static final long serialVersionUID = 645506443133779879L;

    private String id, name, description, type, image, bigImage, releaseDate,
            playerId, eventType, leagueId, leagueName, releaseDateFormat, programId;
    private boolean isFree;

    public Program() {

    }

    /**
     * Takes programId from getLinkId, which yields the Dl's gameId for game entries, its programId
     * for program entries and null otherwise. Entries built this way count as free, and
     * releaseDate stays null.
     */
    public Program(HomeDL.Dl dl) {
        programId = dl.getLinkId();
        name = dl.getText();
        description = dl.getDescription();
        id = dl.getId();
        image = dl.getImage();
        isFree = true;
    }

    public void setReleaseDateFormat(DateFormat dateFormat) {
        // releaseDate has to match the pattern with a fraction-of-second part; the formatted text
        // is stored once, not recomputed on read.
        final Date date = DateUtil.parse(releaseDate, "yyyy-MM-dd'T'HH:mm:ss.S");
        releaseDateFormat = dateFormat.format(date);
    }

    public void setIsFree(boolean free) {
        isFree = free;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getType() {
        return type;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getImage() {
        return image;
    }

    /**
     * Formats the release date on each call with a new formatter for the given pattern, leaving
     * the cached string untouched.
     */
    public String getReleaseDateWithFormart(String pattern) {
        return DateUtil.createDateFormater(pattern).format(DateUtil.parse(releaseDate, "yyyy-MM-dd'T'HH:mm:ss.S"));
    }

    @Override
    public String getProductIdPrefix() {
        return "vod";
    }

    public String getReleaseDateFormat() {
        return releaseDateFormat;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getLeagueId() {
        return leagueId;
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
    public String getProgramId() {
        return programId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public int getMediaType() {
        return 1;
    }

    @Override
    public String getLeagueName() {
        return leagueName;
    }

    @Override
    public String getPage() {
        return C.CNTVPage.PROGRAMS;
    }

    @Override
    public boolean isFree() {
        return isFree;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public String getEdlPath() {
        return null;
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at ids, so two programs with the same id but different other fields
        // are equal.
        if (!(obj instanceof Program))
            return false;
        final Program rightSide = (Program) obj;
        return getId().equals(rightSide.getId());
    }
}
