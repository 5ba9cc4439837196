/*
 * Builds tracking metadata for a media request from a content item and hands it to the NLTracking
 * singleton. The public initParams logs and returns on a null item or request. Otherwise it
 * dispatches on the item's runtime type to one of three private overloads, for games, programs or
 * channel details; an item of any other type is passed over with nothing sent. Each overload looks
 * up the logged-in user's id, builds the matching track-media object, sets a product id and the
 * device's default time zone, and calls initMediaRequest. getGameDate turns a game's date text
 * into a Date.
 */
package com.garlavo.android.cntv.tracker;

import android.util.Log;

import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.game.Team;
import com.garlavo.android.cntv.bean.tvlive.ChannelDetails;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.android.nltracking.bean.TrackMediaChannel;
import com.garlavo.android.nltracking.bean.TrackMediaGame;
import com.garlavo.android.nltracking.bean.TrackMediaProgram;
import com.garlavo.media.control.MediaRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Qos Params for initParams
 */
public class QoSParamsFactory {
    private static final String QOSTAG = "QoS_CNTV";

    private QoSParamsFactory() {
    }

    /**
     * Only entry point. The isTrial flag reaches the game and channel overloads but not the
     * program overload.
     */
    public static void initParams(IDetails item, boolean isLive, MediaRequest mediaRequest, boolean isTrial) {
        if (item == null) {
            Log.e(QOSTAG, "Qos Parameters Item can not be NULL!");
            return;
        }

        if (mediaRequest == null) {
            Log.e(QOSTAG, "Qos Parameters mediaRequest can not be NULL!");
            return;
        }

        if (item instanceof Game) {
            initParams((Game) item, isLive, mediaRequest, isTrial);
        } else if (item instanceof Program) {
            initParams((Program) item, isLive, mediaRequest);
        } else if (item instanceof ChannelDetails) {
            initParams((ChannelDetails) item, isLive, mediaRequest, isTrial);
        }


    }

    private static void initParams(Game item, boolean isLive, MediaRequest mediaRequest, boolean isTrial) {
        String homeTeamName = "";
        String awayTeamName = "";
        // A missing team leaves its name as the empty string instead of null.
        Team awayTeam = item.getAwayTeam();
        Team homeTeam = item.getHomeTeam();
        if (homeTeam != null) {
            homeTeamName = homeTeam.getName();
        }
        if (awayTeam != null) {
            awayTeamName = awayTeam.getName();
        }
        // The trial suffix is appended to the prefix, e.g. prefix "abc" with isTrial true gives
        // "abc_trial", and with false stays "abc".
        String productId = item.getProductIdPrefix() + (isTrial ? "_trial" : "");

        // userId stays null when no user is logged in or no account object is returned, and the
        // tracking object is built with that null.
        String userId = null;
        if (AccountHelper.hasUserLogin()) {
            Account account = AccountHelper.getAccount();
            if (account != null) {
                userId = account.getUserId();
            }
        }
        TrackMediaGame trackMediaGame = new TrackMediaGame(item.getId(), isLive, userId);
        // Events report the game's name as the event name and carry no team names; ordinary games
        // report both team names. Both branches set the same start date, product id and time zone.
        if (item.isEvent()) {
            trackMediaGame.setEvent(true)
                    .setEventName(item.getName())
                    .setGameStartDate(getGameDate(item.getDate()))
                    .setProductId(productId)
                    .setTimeZone(TimeZone.getDefault());

        } else {
            trackMediaGame.setAwayTeamName(awayTeamName)
                    .setHomeTeamName(homeTeamName)
                    .setEvent(false)
                    .setGameStartDate(getGameDate(item.getDate()))
                    .setProductId(productId)
                    .setTimeZone(TimeZone.getDefault());
        }

        NLTracking.getInstance().initMediaRequest(mediaRequest, trackMediaGame);

    }

    /**
     * Programs take the product id prefix unchanged, with no trial suffix.
     */
    private static void initParams(Program item, boolean isLive, MediaRequest mediaRequest) {
        String userId = null;
        if (AccountHelper.hasUserLogin()) {
            Account account = AccountHelper.getAccount();
            if (account != null) {
                userId = account.getUserId();
            }
        }
        TrackMediaProgram trackMediaProgram = new TrackMediaProgram(item.getId(), isLive, item.getName(), userId);
        trackMediaProgram.setProductId(item.getProductIdPrefix())
                .setTimeZone(TimeZone.getDefault());
        NLTracking.getInstance().initMediaRequest(mediaRequest, trackMediaProgram);
    }

    /**
     * Channels get the same trial suffix rule as games.
     */
    private static void initParams(ChannelDetails item, boolean isLive, MediaRequest mediaRequest, boolean isTrial) {
        String productId = item.getProductIdPrefix() + (isTrial ? "_trial" : "");

        String userId = null;
        if (AccountHelper.hasUserLogin()) {
            Account account = AccountHelper.getAccount();
            if (account != null) {
                userId = account.getUserId();
            }
        }
        TrackMediaChannel trackMediaGame = new TrackMediaChannel(item.getId(), isLive, item.getName(), userId);
        trackMediaGame.setProductId(productId)
                .setTimeZone(TimeZone.getDefault());

        NLTracking.getInstance().initMediaRequest(mediaRequest, trackMediaGame);
    }

    /**
     * Expects date, a literal T, time and fractional seconds, read in the device default locale
     * and time zone. On a ParseException it prints the trace and returns null, so the tracking
     * object gets a null start date.
     */
    private static Date getGameDate(String dateRe) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.getDefault());

        Date date = null;
        try {
            date = sdf.parse(dateRe);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
