package com.garlavo.android.cntv.bean.account;

import com.garlavo.common.parser.CommonParser;

/**
 * The session check while paid video plays (JSON): {"code":"...","message":"..."}. A null code
 * means the session is still valid.
 */
public class CheckUserResult implements CommonParser.IJSONObject {

    private String code, message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
