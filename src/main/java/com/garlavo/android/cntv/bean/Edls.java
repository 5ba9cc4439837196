package com.garlavo.android.cntv.bean;

import android.text.TextUtils;

import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The event list (EDL) of a game, in feed order:
 * {"edls":[{"t":1,"gt":"23'","ft":"0:25:10","desc1":"Goal","description":"...","players":[{"imagePath":"..."}]}]}.
 */
public class Edls implements CommonParser.IJSONObject {

    private Edl[] edls;

    public ArrayList<Edl> getEdls() {
        return edls == null ? null : new ArrayList<Edl>(Arrays.asList(edls));
    }

    /**
     * Turns the list round, so the latest event comes first.
     */
    public void revert() {
        if (edls != null) Collections.reverse(Arrays.asList(edls));
    }

    /**
     * This list, or null when it holds no event.
     */
    public Edls validate() {
        return edls != null && edls.length > 0 ? this : null;
    }

    /**
     * A mark on the player's seek bar.
     */
    public interface IMark {

        int getType();

        int getTime();

        String getDescription();

        IPlayer[] getPlayers();

        interface IPlayer {
            String getImagePath();
        }
    }

    public static class Edl implements IMark {
        /** Event type (goal, card, ...). */
        private int t;
        /** Game clock text, and the position in the video ("h:m:s"). */
        private String gt, ft;
        private String desc1, description;
        private Player[] players;

        public int getT() {
            return t;
        }

        public String getGt() {
            return gt;
        }

        public String getFt() {
            return ft;
        }

        public String getDesc1() {
            return desc1;
        }

        @Override
        public String getDescription() {
            return TextUtils.isEmpty(description) ? desc1 : description;
        }

        @Override
        public int getType() {
            return t;
        }

        /**
         * The position in the video in milliseconds, -1 when unknown.
         */
        @Override
        public int getTime() {
            try {
                return CommonUtil.parseTime(ft);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        @Override
        public IPlayer[] getPlayers() {
            return players;
        }
    }

    public static class Player implements IMark.IPlayer {
        private String imagePath;

        @Override
        public String getImagePath() {
            return imagePath;
        }
    }
}
