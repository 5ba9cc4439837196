/*
 * Models the rows of the home list as HomeItem objects that report whether they are a header, a
 * view type constant, and the object to bind. The detail classes wrap a Game, a Channels.Channel
 * or a NewsVideos.NewsVideo. HomeItemHeader wraps a title and page in a HeaderObject plus a more
 * flag. HomeItemHelper turns parsed Games, Channels and NewsVideos into lists of these items. It
 * returns an empty list when the input or its array is null, so callers can concatenate results
 * without their own null checks.
 */
package com.garlavo.android.cntv.bean.home;

import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.video.NewsVideos;

import java.util.ArrayList;
import java.util.List;

public interface HomeItem {

    boolean isHeader();

    int getType();

    Object getObject();

    /**
     * View type codes returned by getType, one per kind of row.
     */
    int TYPE_INVALID = 0;
    int TYPE_HEADER = 1;
    int TYPE_GAME = 2;
    int TYPE_EVENT_GAME = 3;

    int TYPE_CHANNEL = 4;

    int TYPE_NEW_VIDEO = 5;

    class HomeItemGameDetail implements HomeItem {

        private Game game;

        public HomeItemGameDetail(Game game) {
            this.game = game;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public int getType() {
            // Splits on Game.isEvent: events report TYPE_EVENT_GAME and team games report
            // TYPE_GAME.
            return game.isEvent() ? TYPE_EVENT_GAME : TYPE_GAME;
        }

        @Override
        public Object getObject() {
            return game;
        }
    }

    class HomeItemHelper {

        public static HomeItemHeader newHeader(String name, String pageType, boolean hasMore) {
            return new HomeItemHeader(name, pageType, hasMore);
        }

        /**
         * Wraps the games in order, one item each; a null Games or a null array gives an empty
         * list.
         */
        public static List<HomeItem> newItems(Games games) {
            List<HomeItem> list = new ArrayList<>();
            if (games != null && games.getGames() != null) {
                for (Game g : games.getGames())
                    list.add(new HomeItemGameDetail(g));
            }
            return list;
        }

        public static List<HomeItem> newItems(Channels channels) {
            List<HomeItem> list = new ArrayList<>();
            if (channels != null && channels.getChannels() != null) {
                for (Channels.Channel channel : channels.getChannels())
                    list.add(new HomeItemChannelDetail(channel));
            }
            return list;
        }

        public static List<HomeItem> newItems(NewsVideos newsVideos) {
            // Integer.MAX_VALUE acts as no cap, so every video is wrapped.
            return newItems(newsVideos, Integer.MAX_VALUE);
        }

        public static List<HomeItem> newItems(NewsVideos newsVideos, int size) {
            List<HomeItem> list = new ArrayList<>();
            if (newsVideos != null && newsVideos.getNewsVideos() != null) {
                // Takes the first min(length, size) videos. With 10 videos and size 4, only
                // indices 0 to 3 are wrapped; a size of zero or below yields an empty list.
                for (int i = 0; i < Math.min(newsVideos.getNewsVideos().length, size); i++) {
                    NewsVideos.NewsVideo newsVideo = newsVideos.getNewsVideos()[i];
                    list.add(new HomeItemNewsVideoDetail(newsVideo));
                }
            }
            return list;
        }

    }

    class HomeItemNewsVideoDetail implements HomeItem {

        private final NewsVideos.NewsVideo newsVideo;

        public HomeItemNewsVideoDetail(NewsVideos.NewsVideo newsVideo) {
            this.newsVideo = newsVideo;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public int getType() {
            return TYPE_NEW_VIDEO;
        }

        @Override
        public Object getObject() {
            return newsVideo;
        }

    }

    class HomeItemChannelDetail implements HomeItem {

        private final Channels.Channel channel;

        public HomeItemChannelDetail(Channels.Channel channel) {
            this.channel = channel;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public int getType() {
            return TYPE_CHANNEL;
        }

        @Override
        public Object getObject() {
            return channel;
        }

    }

    class HomeItemHeader implements HomeItem {

        private HeaderObject headerObject;

        private boolean more;

        /**
         * Builds the HeaderObject once at construction; its title and page are final and cannot
         * change afterwards.
         */
        public HomeItemHeader(String name, String pageType, boolean hasMore) {
            this.headerObject = new HeaderObject(name, pageType);
            this.more = hasMore;
        }

        @Override
        public boolean isHeader() {
            return true;
        }

        @Override
        public int getType() {
            return TYPE_HEADER;
        }

        @Override
        public Object getObject() {
            // Returns the HeaderObject, from which a caller reads title and page after checking
            // isHeader.
            return headerObject;
        }

        public boolean hasMore() {
            return more;
        }
    }

    class HeaderObject {

        public final String title;
        public final String page;

        HeaderObject(String title, String page) {
            this.title = title;
            this.page = page;
        }
    }

}
