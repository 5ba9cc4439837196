/*
 * Carries one game or event as read-only data and serves it through the IDetails contract. The gs
 * state code (upcoming, live, final with DVR, final on demand) drives isLive, getMediaType and the
 * ordering in compareTo. isBlocked and getDateFormat read app configuration through ConfigManager
 * on every call, so their results follow the current config values. No setters appear; fields are
 * only read here, and the class is Serializable so a whole instance can be passed on.
 */
package com.garlavo.android.cntv.bean.game;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garlavo.android.cntv.C;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class Game implements Comparable<Game>, Serializable, IDetails {

    private static final long serialVersionUID = 4892981053404371376L;

    public static final int STATE_UPCOMING = 0;
    public static final int STATE_LIVE = 1;
    public static final int STATE_FINAL_DVR = 2;
    public static final int STATE_FINAL_VOD = 3;

    /**
     * date is compared as text in compareTo and parsed with the millisecond pattern in
     * getDateFormat, so it is expected in that layout.
     */
    private String id, name, description, date, endDate, leagueId, leagueName, edl, image, bigImage, playerId;
    private String programId, gsDesc, gameTimeGMT;
    private int gs, type;
    private Team homeTeam, awayTeam;
    private boolean isEvent, available, hasProgram;
    private int layout;

    /**
     * The row layout in the games list: 0 name only, 1 team names, 2 team logos and scores.
     */
    public int getLayout() {
        return layout;
    }

    /**
     * Only a game between two teams has live statistics.
     */
    @Override
    public boolean hasLiveStates() {
        return !isEvent && homeTeam != null && awayTeam != null;
    }

    @Override
    public String getProductIdPrefix() {
        return "game";
    }

    public String getGsDesc() {
        return gsDesc;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isEvent() {
        return isEvent;
    }

    /**
     * Returns bigImage, not the image field.
     */
    public String getImage() {
        return bigImage;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isHasProgram() {
        return hasProgram;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public int getGs() {
        return gs;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    @Override
    public boolean isLive() {
        return gs == STATE_LIVE;
    }

    /**
     * 2 for live and 1 otherwise, the same coding the IDetails getVideoType default uses.
     */
    public int getMediaType() {
        return gs == STATE_LIVE ? 2 : 1;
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

    @Override
    public boolean isFree() {
        return false;
    }

    @Override
    public String getEdlPath() {
        return edl;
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
    public boolean isBlocked() {
        // blockLeagues is a comma-separated list of league ids; a missing or empty value blocks
        // nothing. Matching ignores case, so "ABC" in config blocks league id "abc".
        String blockLeagues = ConfigManager.getValue("blockLeagues");
        if (TextUtils.isEmpty(blockLeagues))
            return false;
        // Entries are not trimmed, so a space after a comma becomes part of that id.
        for (String block : blockLeagues.split(","))
            if (block.equalsIgnoreCase(getLeagueId()))
                return true;
        return false;
    }

    public String getDateFormat() {
        // Parses the stored date with millisecond precision, then renders date, weekday name and
        // time in the configured timezone with Chinese locale text.
        final Date date = DateUtil.parse(this.date, "yyyy-MM-dd'T'HH:mm:ss.SSS");
        return DateUtil.format(date, "yyyy-MM-dd EEEE HH:mm", ConfigManager.getValue("timezone"), Locale.CHINA);
    }

    @Override
    public int compareTo(@NonNull Game game) {
        // Sort ids come from getSortId, so live games come first, then final DVR, upcoming, final
        // VOD, then any other state. Example: live (0) against upcoming (2) gives -2, so the live
        // game sorts earlier.
        int result = getSortId() - game.getSortId();
        // Equal sort ids fall back to the date strings. Upcoming games ascend, so the nearest
        // start comes first; all others descend, so the latest finished comes first. Equal sort
        // ids mean both games take the same branch, which keeps the order symmetric.
        if (result == 0)
            if (gs == STATE_UPCOMING)
                result = date.compareTo(game.getDate());
            else
                result = game.getDate().compareTo(date);
        return result;
    }

    private int getSortId() {
        switch (gs) {
            case STATE_LIVE:
                return 0;
            case STATE_FINAL_DVR:
                return 1;
            case STATE_UPCOMING:
                return 2;
            case STATE_FINAL_VOD:
                return 3;
            default:
                return 4;
        }
    }
}
