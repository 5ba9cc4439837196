/*
 * Game box score as a CommonParser XML object: status, section and total scores as strings, and
 * for each side a team name and a TotalPlayer array. AutoFill ties name and player to the away and
 * home paths; the remaining fields carry no annotation.
 */
package com.garlavo.android.cntv.bean.states;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class TotalState implements CommonParser.IXMLObject {

    private String status;
    @AutoFill(key = "name", path = "away")
    private String awayName;
    @AutoFill(key = "name", path = "home")
    private String homeName;
    private String awaySectionScore;
    private String homeSectionScore;
    private String awayScore;
    private String homeScore;
    /**
     * Has no initializer, so it stays null unless filled; check before iterating, as with
     * homePlayers.
     */
    @AutoFill(key = "player", path = "away")
    private TotalPlayer[] awayPlayers;
    @AutoFill(key = "player", path = "home")
    private TotalPlayer[] homePlayers;

    public String getStatus() {
        return status;
    }

    public String getAwayName() {
        return awayName;
    }

    public String getAwaySectionScore() {
        return awaySectionScore;
    }

    public String getAwayScore() {
        return awayScore;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getHomeSectionScore() {
        return homeSectionScore;
    }

    public String getHomeScore() {
        return homeScore;
    }

    public TotalPlayer[] getAwayPlayers() {
        return awayPlayers;
    }

    public TotalPlayer[] getHomePlayers() {
        return homePlayers;
    }
}
