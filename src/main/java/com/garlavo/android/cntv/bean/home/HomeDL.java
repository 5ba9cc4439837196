/*
 * XML-parsed list of home-page entries, each a Dl describing a game, program or plain link by its
 * type code. The AutoFill annotation maps the array to dl elements under dls. details is marked
 * ignore and is attached through setDetails. getLinkId and the is...Link checks turn type and link
 * into a target.
 */
package com.garlavo.android.cntv.bean.home;

import android.text.TextUtils;

import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class HomeDL implements CommonParser.IXMLObject, Serializable {

    @AutoFill(key = "dl", path = "dls")
    private Dl[] dls;

    public Dl[] getDls() {
        return dls;
    }

    public static class Dl implements Serializable {

        private String id, text, description, link, typeDesc, image, gameId, programId;
        private int type;
        /**
         * Marked ignore for AutoFill; holds only what setDetails stores.
         */
        @AutoFill(ignore = true)
        private IDetails details;

        public static final int DL_TYPE_GAME = 0;
        public static final int DL_TYPE_PROGRAM = 1;
        public static final int DL_TYPE_LINK = 2;

        public static final String DL_LINK_CHANNEL = "channel";

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        public String getImage() {
            return image;
        }

        public void setDetails(IDetails details) {
            this.details = details;
        }

        public IDetails getDetails() {
            return details;
        }

        public int getType() {
            return type;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        /**
         * Chooses the id by type: gameId for DL_TYPE_GAME, programId for DL_TYPE_PROGRAM, and null
         * for links or any other code.
         */
        public String getLinkId() {
            if (getType() == DL_TYPE_GAME)
                return gameId;
            else if (getType() == DL_TYPE_PROGRAM)
                return programId;
            return null;
        }

        public boolean isGameLink() {
            return getType() == DL_TYPE_GAME;
        }

        public boolean isProgramLink() {
            return getType() == DL_TYPE_PROGRAM;
        }

        public boolean isChannelLink() {
            // Independent of type: true whenever link contains "channel" anywhere, so "tvchannel"
            // also matches. A null or empty link gives false.
            return !TextUtils.isEmpty(link) && link.contains(DL_LINK_CHANNEL);
        }
    }
}
