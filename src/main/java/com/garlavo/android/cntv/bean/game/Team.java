/*
 * Holds one side's id, name and score, all as text, with no setters.
 */
package com.garlavo.android.cntv.bean.game;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The home or the away side of a game.
 */
public class Team implements Serializable {

    private static final long serialVersionUID = -2305911867470383163L;

    private String id, name, score;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    /**
     * Null and empty both count as no score, while "0" is a score.
     */
    public boolean hasScore() {
        return !TextUtils.isEmpty(score);
    }
}
