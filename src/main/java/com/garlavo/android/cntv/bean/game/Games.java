package com.garlavo.android.cntv.bean.game;

import com.garlavo.common.parser.CommonParser;

/**
 * A list of games (one day of the schedule, or the latest games): {"games":[...]}.
 */
public class Games implements CommonParser.IJSONObject {

    private Game[] games;

    public Game[] getGames() {
        return games;
    }
}
