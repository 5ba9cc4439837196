package com.garlavo.android.cntv.bean.game;

import java.io.Serializable;

/**
 * Game and Program both implement this, and it makes every implementation Serializable.
 */
public interface IDetails extends Serializable {

    String getId();

    String getName();

    String getDescription();

    String getProgramId();

    String getLeagueId();

    String getLeagueName();

    String getPlayerId();

    boolean isFree();

    boolean isLive();

    String getEdlPath();

    boolean isBlocked();

    String getPage();

    // The members below have defaults that ChannelDetails, Game and Program override where they differ.

    default String getPublishDate() {
        return null;
    }

    default String getTrackSelectedEventMsg() {
        return getName();
    }

    /**
     * 2 for live video, 1 for on-demand video.
     */
    default int getVideoType() {
        return isLive() ? 2 : 1;
    }

    default String getGameId() {
        return getId();
    }

    default String createVideoDescription(String player) {
        return getName();
    }

    /**
     * vodValues needs at least three entries; the name goes in as the third format argument.
     */
    default String getShareContent(String formatContent, String[] vodValues) {
        return String.format(formatContent, vodValues[0], vodValues[1], getName(), vodValues[2]);
    }

    default boolean hasLiveStates() {
        return false;
    }

    default String getTitle() {
        return getName();
    }

    default String getVideoPageOnPhone() {
        return "DetailsPage";
    }

    default String getProductIdPrefix() {
        return null;
    }

    default String getQosPageName() {
        return null;
    }
}
