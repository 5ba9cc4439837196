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

}
