/*
 * Builds media tracking parameter objects from the app's detail beans and supplies page-name and
 * product constants for tracking. getMediaTrackingParams picks a builder by the runtime type of an
 * IDetails. Games get team names, a start date and a status from parseGs; programs and news videos
 * get an id and a name; channels get their live EPG entry plus a productID. Each builder fills a
 * new object through chained setters and returns it.
 */
package com.garlavo.android.cntv.util;

import android.text.TextUtils;

import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.game.Team;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaChannelParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaGameParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaProgramParams;

public class NLTrackingUtil {

    /**
     * Private, so the class is used only through its static members.
     */
    private NLTrackingUtil() {
    }

    public static final String PAGE_NAME_HOME = "HomePage";

    public static final String PAGE_NAME_SCHEDULE = "SchedulePage";

    public static final String PAGE_NAME_HIGHLIGHT = "VideoPage";

    public static final String PAGE_NAME_LOGIN = "LoginPage";

    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_QQ = "OtherLoginPage: QQ";

    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_WEIXIN = "OtherLoginPage: WeiXin";

    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_RENREN = "OtherLoginPage: RenRen";

    public static final String PAGE_NAME_OTHER_LOGIN_PAGE_KAIXIN = "OtherLoginPage: KaiXin";

    public static final String PAGE_NAME_DETAIL = "GameDetailPage";

    public static final String PAGE_NAME_GAME_DYNAMIC = "EventPage";

    public static final String PAGE_NAME_ACCOUNT = "MyAccountPage";

    public static final String PAGE_NAME_CHANNEL = "ChannelPage";

    public static final String PAGE_NAME_REGISTER = "RegisterPage";

    public static final String PAGE_NAME_HELP = "HelpPage";

    public static final String PAGE_NAME_NEWS_VIDEO = "NewsPage";

    public static final String PAGE_NAME_PURCHASE = "PurchasePage";

    public static final String PAGE_NAME_3D_VIDEO = "3DPage";

    public static final String PRODUCT_ID = "others";

    /**
     * Written under the "productID" key of every channel's media params.
     */
    public static final String PRODUCT_ID_LIVE_CHANNEL = "livechannel";

    /**
     * A null or empty date returns null without calling FormatUtil; otherwise the date is passed
     * on with the pattern "yyyy/MM/dd".
     */
    public static String formatGMTDate(final String date) {
        return TextUtils.isEmpty(date) ? null : FormatUtil.getFormatGameDate(date,
                "yyyy/MM/dd");
    }

    /**
     * The instanceof checks run in this order and the first match wins. A null detail or any other
     * IDetails type returns null, so callers must handle a missing result.
     */
    public static NLTrackingBasicParams getMediaTrackingParams(final IDetails detail) {
        if (detail instanceof Game) {
            return getGameMediaParams((Game) detail);
        } else if (detail instanceof Program) {
            return getProgramMediaParams((Program) detail);
        } else if (detail instanceof NewsVideos.NewsVideo) {
            return getProgramMediaParams((NewsVideos.NewsVideo) detail);
        } else if (detail instanceof Channels.Channel) {
            return getChannelMediaParams((Channels.Channel) detail);
        }
        return null;
    }

    /**
     * Either team may be absent, and its name is then sent as null. isGame is the inverse of
     * isEvent, so events are tracked as non-game media.
     */
    private static NLTrackingMediaGameParams getGameMediaParams(final Game game) {
        Team awayTeam = game.getAwayTeam();
        Team homeTeam = game.getHomeTeam();
        String awayTeamName = null;
        String homeTeamName = homeTeam != null ? homeTeam.getName() : null;
        if (awayTeam != null) {
            awayTeamName = awayTeam.getName();
        }
        NLTrackingMediaGameParams gameMediaParams = new NLTrackingMediaGameParams();
        gameMediaParams.setId(game.getId()).setIsGame(!game.isEvent()).setAwayTeamName
                (awayTeamName).setHomeTeamName(homeTeamName).setName(game.getName())
                .setGameStartDate(game.getDate()).setGameStatus(parseGs(game));
        return gameMediaParams;
    }

    private static NLTrackingMediaProgramParams getProgramMediaParams(final Program program) {
        NLTrackingMediaProgramParams programMediaParams = new NLTrackingMediaProgramParams();
        programMediaParams.setId(program.getId()).setName(program.getName()).setReleaseDate
                (program.getReleaseDate());
        return programMediaParams;
    }

    /**
     * Sets only the id and name; unlike the Program overload, no release date is added.
     */
    private static NLTrackingMediaProgramParams getProgramMediaParams(final NewsVideos
            .NewsVideo video) {
        NLTrackingMediaProgramParams programMediaParams = new NLTrackingMediaProgramParams();
        programMediaParams.setId(video.getId()).setName(video.getName());
        return programMediaParams;
    }

    /**
     * When the channel has no live program, the EPG name and show time are both null; productID is
     * set to livechannel in every case.
     */
    private static NLTrackingMediaChannelParams getChannelMediaParams(final Channels.Channel
            channel) {
        ChannelPrograms.ChannelProgram live = channel.getLiveProgram();
        NLTrackingMediaChannelParams mediaChannelParams = new
                NLTrackingMediaChannelParams();
        mediaChannelParams.setId(channel.getId()).setName(channel.getName()).setEpgName(live !=
                null ? live.getName() :
                null).setEpgShowTime(live != null ? live.getProgramTime() : null).put
                ("productID", PRODUCT_ID_LIVE_CHANNEL);
        return mediaChannelParams;
    }

    /**
     * Maps STATE_LIVE to LIVE, STATE_FINAL_DVR to DVR and STATE_FINAL_VOD to FINAL, reading getGs
     * again for each comparison.
     */
    private static NLTrackingMediaParams.STATUS parseGs(final Game game) {
        // Any other gs value, including STATE_UPCOMING or a negative number, maps to UPCOMING.
        return game.getGs() == Game.STATE_LIVE ? NLTrackingMediaParams.STATUS.LIVE :
                game.getGs() == Game.STATE_FINAL_DVR ?
                        NLTrackingMediaParams.STATUS.DVR : game.getGs() == Game.STATE_FINAL_VOD ?
                        NLTrackingMediaParams.STATUS.FINAL : NLTrackingMediaParams
                        .STATUS.UPCOMING;
    }
}
