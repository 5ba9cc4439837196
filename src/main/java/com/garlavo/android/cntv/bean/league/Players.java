/*
 * Loads the bundled leagues.json asset into a tree of league groups. parseAssetsFile reads the
 * asset line by line and hands the joined text to CommonParser, which fills the Player array and
 * serverDate. Each Player may carry nested Leagues, and isRootLeague reports whether it has none.
 */
package com.garlavo.android.cntv.bean.league;

import android.content.Context;

import com.garlavo.common.parser.CommonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * 球员实体类
 */
public class Players implements Serializable, CommonParser.IJSONObject{

    private static final long serialVersionUID = 3858482451570859582L;
    /** 联赛列表 */
    private Player[] players;
    /** 服务器日期 */
    private String serverDate;

    public Player[] getPlayers() {
        return players;
    }

    public String getServerDate() {
        return serverDate;
    }

    /**
     * 解析leagues.json本地列表
     */
    public static Players parseAssetsFile(Context ctx){
        // Stays null when opening, reading into the parser or closing throws, because the outer
        // catch swallows every exception, so callers must check the result for null.
        Players players = null;
        try {
            InputStream inputStream = ctx.getAssets().open("leagues.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String s;
            try {
                while ((s = br.readLine()) != null) sb.append(s);
            } catch (Exception e) {
                // a read error keeps whatever was read so far
            } finally {
                inputStream.close();
            }
            // readLine drops the line breaks, so the JSON arrives here as one joined line before
            // it is trimmed and parsed.
            s = sb.toString().trim();
            players = CommonParser.parseFromString(s, new Players());
        } catch (Exception e) {}
        return players;
    }

    /**
     * 联赛信息
     */
    public static class Player implements Serializable{

        private static final long serialVersionUID = 9218713854735688296L;
        /** 联赛ID */
        private String id;
        /** 联赛名字 */
        private String name;
        /** 子集联赛 */
        private Leagues[] leagues;

        /**
         * True when leagues is null or empty, false as soon as at least one sub-league exists.
         */
        public boolean isRootLeague(){
            return leagues == null ? true : leagues.length > 0 ? false : true;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Leagues[] getLeagues() {
            return leagues;
        }
    }
}
