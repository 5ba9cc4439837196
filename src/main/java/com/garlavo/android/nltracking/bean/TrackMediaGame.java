/*
 * Extends the tracked media data with game details: an event flag and event name, home and away
 * team names, and a start date. The constructors set only the inherited id, full-screen flag and
 * user id. The game fields stay false or null until their setters, which return this for chaining,
 * are called.
 */
package com.garlavo.android.nltracking.bean;

import java.io.Serializable;
import java.util.Date;

public class TrackMediaGame extends TrackMedia implements Serializable {

    private boolean isEvent;

    private String eventName;

    private String homeTeamName;

    private String awayTeamName;

    private Date gameStartDate;

    public TrackMediaGame(String id) {
        // Chains to the three-argument constructor with full-screen false and no user id.
        this(id, false);
    }

    public TrackMediaGame(String id, boolean isFullScreen) {
        this(id, isFullScreen, null);
    }

    public TrackMediaGame(String id, boolean isFullScreen, String userId) {
        super(id, isFullScreen, userId);
    }

    public boolean isEvent() {
        // False unless setEvent(true) was called, because the field has no initializer.
        return isEvent;
    }

    public TrackMediaGame setEvent(boolean event) {
        isEvent = event;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public TrackMediaGame setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public TrackMediaGame setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
        return this;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public TrackMediaGame setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
        return this;
    }

    public Date getGameStartDate() {
        return gameStartDate;
    }

    /**
     * Stores the given Date reference as passed.
     */
    public TrackMediaGame setGameStartDate(Date gameStartDate) {
        this.gameStartDate = gameStartDate;
        return this;
    }
}
