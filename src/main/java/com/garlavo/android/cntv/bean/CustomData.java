package com.garlavo.android.cntv.bean;

import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.league.Players;
import com.garlavo.android.cntv.bean.tvlive.Channels;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * The data the splash loads for the whole process: sports, channels and the signed-in account. It
 * is handed to the application, which may save and restore it; the newest instance (created, or
 * restored) is the current one.
 */
public class CustomData implements Serializable {

    private static final long serialVersionUID = -5046829418011927731L;

    private static CustomData sCurrentInstance;

    private Account account;
    private Players players;
    private Channels channels;
    private boolean closedAds;

    public CustomData() {
        sCurrentInstance = this;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        sCurrentInstance = this;
    }

    /**
     * Null before the splash has run in this process.
     */
    public static CustomData getCurrentInstance() {
        return sCurrentInstance;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null when signed out.
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean hasLogin() {
        return account != null;
    }

    public boolean hasSubscriptions() {
        return account != null && account.hasSubscription();
    }

    public Players getPlayers() {
        return players;
    }

    public void setPlayers(Players players) {
        this.players = players;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setChannels(Channels channels) {
        this.channels = channels;
    }

    /**
     * Now.
     */
    public Date getDate() {
        return new Date();
    }

    public boolean isUserClosedAds() {
        return closedAds;
    }

    public void setClosedAdsFlag(boolean closed) {
        closedAds = closed;
    }
}
