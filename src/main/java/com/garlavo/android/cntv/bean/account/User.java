/*
 * Holds the four user fields a login reply carries, readable but not settable once parsed. It is
 * Serializable so it can be saved inside Account with the application state.
 */
package com.garlavo.android.cntv.bean.account;

import java.io.Serializable;

/**
 * The user of a login reply: {"userId":"...","userName":"...","nickName":"...","profile":"avatar URL"}.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 5617201941046151173L;

    private String userId, userName, nickName, profile;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfile() {
        return profile;
    }
}
