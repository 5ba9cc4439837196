package com.garlavo.android.cntv.bean.game;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

/**
 * The game a deep link names: {"game":{...}}. It travels as an intent extra, so it is Serializable.
 */
public class LinkGame implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = 7301462958361718420L;

    private Game game;

    public Game getGame() {
        return game;
    }
}
