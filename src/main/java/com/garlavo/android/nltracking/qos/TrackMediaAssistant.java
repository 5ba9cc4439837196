package com.garlavo.android.nltracking.qos;

import android.text.TextUtils;

import com.garlavo.android.nltracking.bean.TrackMedia;
import com.garlavo.android.nltracking.bean.TrackMediaChannel;
import com.garlavo.android.nltracking.bean.TrackMediaGame;
import com.garlavo.android.nltracking.bean.TrackMediaProgram;
import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.bean.QoSParams;
import com.garlavo.media.control.MediaRequest;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A helper class to make a dictionary instance of {@link TrackMedia}.
 */
public class TrackMediaAssistant {

    private TrackMediaAssistant() {
        // DO NOT INITIALIZE THE HELPER CLASS
    }

    /**
     * To wrap {@link TrackMedia} instance into the parameter {@link MediaRequest#putParam(String, Object)}. <br/>
     * If the MediaRequest instance or the assist class instance is {@code null}, it will do nothing.
     *
     * @param request A instance of {@link MediaRequest} object.
     * @param assist  A instance of {@link TrackMedia} object.
     */
    public static void initMediaRequest(MediaRequest request, TrackMedia assist) {
        if (request == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.ADOBE_TRACK_LOG, "QoSTrackerWrapper.initMediaRequest() MediaRequest instance is null, " +
                    "QoSTrackerWrapper media tracking will do nothing!");
            return;
        }

        if (assist == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.ADOBE_TRACK_LOG, "QoSTrackerWrapper.initMediaRequest() media instance is null, " +
                    "QoSTrackerWrapper media tracking will do nothing!");
            return;
        }

        // Any other TrackMedia subtype matches none of these branches, so the request gets no QoS
        // parameter and nothing is logged.
        if (assist instanceof TrackMediaProgram) {
            TrackMediaProgram program = (TrackMediaProgram) assist;
            inflate(request, program);
        } else if (assist instanceof TrackMediaChannel) {
            TrackMediaChannel channel = (TrackMediaChannel) assist;
            inflate(request, channel);
        } else if (assist instanceof TrackMediaGame) {
            TrackMediaGame game = (TrackMediaGame) assist;
            inflate(request, game);
        }
    }

    /**
     * {@code TrackMediaProgram} object to {@code QoSParams.ProgramBuilder} object.
     * @param request A {@link MediaRequest} object.
     * @param program An {@link TrackMediaProgram} object.
     */
    private static void inflate(MediaRequest request, TrackMediaProgram program) {
        //QOS.
        QoSParams.ProgramBuilder programBuilder = new QoSParams.ProgramBuilder(
                program.isFullScreen(),
                request.getDataSource(),
                false);

        programBuilder
                .setProgId(program.getId())
                .setName(program.getName());

        //Multicast ppt.
        JSONObject pptCastPPT = program.getCastPPT();
        // PPT and time zone are set only when present, so a null never reaches these setters.
        if (null != pptCastPPT) {
            programBuilder.setPPT(pptCastPPT);
        }

        //Program Time Zone info.
        TimeZone timeZone = program.getTimeZone();
        if (null != timeZone) {
            programBuilder.setTimeZone(timeZone);
        }

        // set qos user id
        programBuilder.setUserId(program.getUserId());

        String productId = program.getProductId();
        // An empty product id is skipped as well as a null one.
        if (!TextUtils.isEmpty(productId)) {
            programBuilder.setProductId(productId);
        }

        // All optional setters must run before builder() is called. Its result is the only thing
        // stored on the request.
        request.putParam(QoSParams.KEY, programBuilder.builder());
    }

    /**
     * {@code TrackMediaChannel} object to {@code QoSParams.ChannelBuilder} object.
     *
     * @param request A {@link MediaRequest} object.
     * @param channel An {@link TrackMediaChannel} object.
     */
    private static void inflate(MediaRequest request, TrackMediaChannel channel) {
        //QOS. Data source type 2 marks a live stream.
        QoSParams.ChannelBuilder channelBuilder = new QoSParams.ChannelBuilder(channel
                .isFullScreen(), request.getDataSource()
                , request.getDataSourceType() == 2);

        // For a channel, the channel id is passed as the program id.
        channelBuilder.setProgId(channel.getId())
                .setName(channel.getName());

        JSONObject pptCastPPT = channel.getCastPPT();
        if (null != pptCastPPT) {
            channelBuilder.setPPT(pptCastPPT);
        }

        TimeZone timeZone = channel.getTimeZone();
        if (null != timeZone) {
            channelBuilder.setTimeZone(timeZone);
        }

        // set qos user id
        channelBuilder.setUserId(channel.getUserId());

        String productId = channel.getProductId();
        if (!TextUtils.isEmpty(productId)) {
            channelBuilder.setProductId(productId);
        }

        request.putParam(QoSParams.KEY, channelBuilder.builder());
    }

    /**
     * {@code TrackMediaGame} object to {@code QoSParams.GameBuilder} object.
     *
     * @param request A {@link MediaRequest} object.
     * @param game    An {@link TrackMediaGame} object.
     */
    private static void inflate(MediaRequest request, TrackMediaGame game) {
        //QOS. Data source type 2 marks a live stream.
        QoSParams.GameBuilder gameBuilder = new QoSParams.GameBuilder(game.isFullScreen(), request.getDataSource(), request.getDataSourceType() == 2);

        // Events carry an event name instead of away and home team names. Both branches set the
        // game id, the start date and the event flag.
        if (game.isEvent()) {
            gameBuilder.setGameId(game.getId()).setEventName(game.getEventName()).setGameDate(game.getGameStartDate())
                    .setEvent(true);
        } else {
            gameBuilder.setGameId(game.getId()).setAwayTeamName(game.getAwayTeamName()).setHomeTeamName(game.getHomeTeamName())
                    .setGameDate(game.getGameStartDate()).setEvent(false);
        }

        JSONObject pptCastPPT = game.getCastPPT();

        if (null != pptCastPPT) {
            gameBuilder.setPPT(pptCastPPT);
        }

        TimeZone timeZone = game.getTimeZone();
        if (null != timeZone) {
            gameBuilder.setTimeZone(timeZone);
        }

        // set qos user id
        gameBuilder.setUserId(game.getUserId());

        String productId = game.getProductId();
        if (!TextUtils.isEmpty(productId)) {
            gameBuilder.setProductId(productId);
        }

        // Same key as the program and channel variants, so the request carries only one QoS
        // parameter object, whichever media type it came from.
        request.putParam(QoSParams.KEY, gameBuilder.builder());
    }

}
