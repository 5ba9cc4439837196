package com.garlavo.android.cntv.bean.account;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * The signed-in user's subscription, read from the subscription check (JSON):
 * {"code":null,"message":null,"subscribed":false,"ppv":false,"trial":false,"accountPackage":{...}}.
 * The user and the passport come from the login check and are set afterwards.
 */
public class Account implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -3270880614729152368L;

    private String code, message;
    private boolean subscribed, ppv, trial;
    private AccountPackage accountPackage;

    @AutoFill(ignore = true)
    private User user;
    @AutoFill(ignore = true)
    private String passport;
    /** The league whose play permission was last checked. */
    @AutoFill(ignore = true)
    private String checkedLeague;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getCheckedLeague() {
        return checkedLeague;
    }

    public void setCheckedLeague(String checkedLeague) {
        this.checkedLeague = checkedLeague;
    }

    public String getUserId() {
        return user != null ? user.getUserId() : null;
    }

    public String getUserName() {
        return user != null ? user.getUserName() : null;
    }

    public String getNickName() {
        return user != null ? user.getNickName() : null;
    }

    public boolean hasSubscription() {
        return subscribed;
    }

    public boolean isPPV() {
        return ppv;
    }

    public boolean isTrialUser() {
        return trial;
    }

    /** An error code; null when the check succeeded. */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AccountPackage getAccountPage() {
        return accountPackage;
    }
}
