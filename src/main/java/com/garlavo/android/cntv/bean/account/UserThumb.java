package com.garlavo.android.cntv.bean.account;

import com.garlavo.common.parser.CommonParser;

/**
 * The user's avatar (JSON): {"userFace":"image URL"}.
 */
public class UserThumb implements CommonParser.IJSONObject {

    private String userFace;

    public String getUserFace() {
        return userFace;
    }
}
