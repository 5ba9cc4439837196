/*
 * Parsed XML list of news clips, which the feed may deliver under msg as either contentItem or
 * video elements. getNewsVideos returns whichever array was filled, preferring contentItem. Each
 * NewsVideo is a free, non-live, unblocked detail item whose content id doubles as its program id.
 */
package com.garlavo.android.cntv.bean.video;

import android.text.TextUtils;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class NewsVideos implements CommonParser.IXMLObject, Serializable {

    @AutoFill(key = "contentItem", path = "msg")
    private NewsVideo[] newsVideos;

    @AutoFill(key = "video", path = "msg")
    private NewsVideo[] threeVideos;

    public NewsVideo[] getNewsVideos() {
        // Returns null when neither element set was present.
        return newsVideos != null ? newsVideos : threeVideos != null ? threeVideos : null;
    }

    public static class NewsVideo implements Serializable, IDetails {
        private String contentId;

        /**
         * All three image fields are read from under listImage; getImage picks the first non-empty
         * one.
         */
        @AutoFill(path = "listImage")
        private String imgUrl1;
        @AutoFill(path = "listImage")
        private String imgUrl2;
        @AutoFill(path = "listImage")
        private String imgUrl3;

        private String time;

        private String title;
        private String header;
        private String brief;

        private String tarUrl;

        public String getImage() {
            // Example: an empty imgUrl1 and a set imgUrl2 return imgUrl2; imgUrl3 is returned
            // unchecked, so it may be null or empty.
            return !TextUtils.isEmpty(imgUrl1) ? imgUrl1 : !TextUtils.isEmpty(imgUrl2) ? imgUrl2 : imgUrl3;
        }

        public String getTime() {
            return time;
        }

        @Override
        public boolean isFree() {
            return true;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        public int getMediaType() {
            return 1;
        }

        @Override
        public String getPlayerId() {
            return null;
        }

        @Override
        public String getLeagueId() {
            return null;
        }

        @Override
        public String getId() {
            return contentId;
        }

        @Override
        public String getName() {
            // Header wins over title when non-empty, and the chosen text is trimmed; with both
            // empty the name is an empty string, never null.
            return !TextUtils.isEmpty(header) ? header.trim() : !TextUtils.isEmpty(title) ? title.trim() : "";
        }

        @Override
        public String getProgramId() {
            return contentId;
        }

        @Override
        public String getDescription() {
            // A missing brief becomes an empty string, so callers get no null description.
            return brief != null ? brief : "";
        }

        @Override
        public String getEdlPath() {
            return null;
        }

        @Override
        public String getLeagueName() {
            return null;
        }

        public String getTarUrl() {
            return tarUrl;
        }

        @Override
        public String getPage() {
            return C.CNTVPage.NEWS_VIDEO;
        }

        @Override
        public boolean isBlocked() {
            return false;
        }
    }
}
