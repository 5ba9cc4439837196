/*
 * View holders for a home-screen RecyclerView, each binding one HomeItem to its own row layout.
 * The base constructor attaches the shared click listener to the row and reads status colours and
 * a live-now format string from resources once. Each nested holder finds its child views once in
 * its constructor, then implements reset, which is called on every bind. Most reset
 * implementations store the bound object as the row's tag so that the shared listener can tell
 * which item was clicked. The game and event rows map a game state code to a colour with
 * getGameStatsColor, and turn off clicks when that code is 0.
 */
package com.garlavo.android.cntv.component;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Team;
import com.garlavo.android.cntv.bean.home.HomeItem;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.util.ImageUtil;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class HomeViewHolder extends RecyclerView.ViewHolder {
    protected final View.OnClickListener mOnClickListener;
    protected final ImageTaskContext mImageTaskContext;

    protected final int COLOR_UPCOMING;
    protected final int COLOR_LIVE;
    protected final int COLOR_ARCHIVE;

    protected final String LIVE_NOW;

    /**
     * The listener set on the whole row here is the one the game and event holders later remove or
     * restore on each bind. Colours and the format string are read once per holder rather than on
     * every bind.
     */
    public HomeViewHolder(final ImageTaskContext imageTaskContext, final View itemView, final View.OnClickListener onClickListener) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);
        mImageTaskContext = imageTaskContext;
        mOnClickListener = onClickListener;

        final Resources resources = itemView.getResources();
        COLOR_UPCOMING = resources.getColor(R.color.video_stats_upcoming);
        COLOR_LIVE = resources.getColor(R.color.video_stats_live);
        COLOR_ARCHIVE = resources.getColor(R.color.video_stats_archive);

        LIVE_NOW = resources.getString(R.string.FORMAT_LIVE_NOW);
    }

    /**
     * Picks the status colour for a game state code. For example, STATE_LIVE gives COLOR_LIVE, and
     * either final state (DVR or VOD) gives COLOR_ARCHIVE.
     */
    int getGameStatsColor(final int gs) {
        final int color;
        switch (gs) {
        case Game.STATE_FINAL_DVR:
        case Game.STATE_FINAL_VOD:
            color = COLOR_ARCHIVE;
            break;
        case Game.STATE_LIVE:
            color = COLOR_LIVE;
            break;
        case Game.STATE_UPCOMING:
            color = COLOR_UPCOMING;
            break;
        // Any other code, including negatives, falls back to the archive colour.
        default:
            color = COLOR_ARCHIVE;
            break;
        }
        return color;
    }

    /**
     * Called on every bind of a recycled holder, so each implementation must overwrite whatever it
     * shows. The firstItem flag only matters in GameHolder, where it decides whether real scores
     * appear.
     */
    public abstract void reset(final HomeItem homeItem, final boolean firstItem);

    public static class NewVideosHolder extends HomeViewHolder {
        private ImageView image;
        private TextView title;
        private TextView description;
        private TextView date;

        public NewVideosHolder(final ImageTaskContext imageTaskContext, final View itemView, final View.OnClickListener onClickListener) {
            super(imageTaskContext, itemView, onClickListener);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        @Override
        public void reset(final HomeItem homeItem, final boolean firstItem) {
            // The tag carries the bound video, so the shared click listener can read back which
            // item was tapped.
            itemView.setTag(homeItem.getObject());
            // The row id is set to the layout position at the moment of binding, and it stays that
            // way until the next reset.
            itemView.setId(getLayoutPosition());
            final NewsVideos.NewsVideo newsVideo = (NewsVideos.NewsVideo) homeItem.getObject();
            title.setText(newsVideo.getName());
            description.setText(newsVideo.getDescription());
            date.setText(newsVideo.getTime());
            // A fresh image task is obtained on each bind for this row's image view, with the
            // holder's image context and the video's image URL, and is passed to the themed
            // fetcher.
            final ImageTask imageTask = ImageTask.obtain(mImageTaskContext, newsVideo.getImage(), image);
            ImageFetcher.getThemedFetcher().execute(imageTask);
        }

        /**
         * Selection is applied only when both flags are true, for example enable false with
         * state_selected true leaves every view unselected. The row and all three text views get
         * the same state so that their selectors stay in step.
         */
        public void setBackground(final boolean enable, final boolean state_selected) {
            itemView.setSelected(state_selected &&  enable);
            title.setSelected(state_selected &&  enable);
            description.setSelected(state_selected &&  enable);
            date.setSelected(state_selected &&  enable);
        }
    }

    public static class ChannelHolder extends HomeViewHolder {
        private static final String CHANNEL_CCTV5 = "5";

        private ImageView image;
        private ImageView background;
        private TextView description;

        public ChannelHolder(final ImageTaskContext imageTaskContext, final View itemView, final View.OnClickListener onClickListener) {
            super(imageTaskContext, itemView, onClickListener);
            image = (ImageView) itemView.findViewById(R.id.image);
            background = (ImageView) itemView.findViewById(R.id.background);
            description = (TextView) itemView.findViewById(R.id.description);
        }

        @Override
        public void reset(final HomeItem homeItem, final boolean firstItem) {
            itemView.setTag(homeItem.getObject());
            final Channels.Channel channel = (Channels.Channel) homeItem.getObject();
            // Calling equals on the constant gives false for a null ext id, so only an ext id of
            // exactly "5" picks the CCTV5 artwork. Every other channel gets the plus artwork.
            boolean isCCTV5 = CHANNEL_CCTV5.equals(channel.getExtId());
            image.setImageResource(isCCTV5 ? R.drawable.cctv5_logo_white_l : R.drawable.cctv5plus_logo_white_l);
            background.setImageResource(isCCTV5 ? R.drawable.channel_cctv5_background : R.drawable.channel_cctv5_plus_background);

            // If a live program exists, its name fills the LIVE_NOW format string, otherwise the
            // channel's own description is shown.
            ChannelPrograms.ChannelProgram liveProgram = channel.getLiveProgram();
            if (liveProgram != null) {
                description.setText(String.format(LIVE_NOW, liveProgram.getName()));
            }
            else {
                description.setText(channel.getDescription());
            }
        }
    }

    public static class EventHolder extends HomeViewHolder {
        /**
         * Incoming dates are parsed with this millisecond pattern, then reformatted into a day
         * string and an hour-minute string. These format objects are static, so every EventHolder
         * shares them.
         */
        private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(FORMAT, Locale.US);
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

        private TextView programType;
        private TextView programDate;
        private TextView programDateHour;
        private ImageView programStatsImage;
        private TextView programStats;
        private View programStatsPanel;
        private TextView name;
        private TextView description;

        public EventHolder(final ImageTaskContext imageTaskContext, final View itemView, final View.OnClickListener onClickListener) {
            super(imageTaskContext, itemView, onClickListener);
            programType = (TextView) itemView.findViewById(R.id.program_type);
            programDate = (TextView) itemView.findViewById(R.id.program_date);
            programDateHour = (TextView) itemView.findViewById(R.id.program_date_hour);

            programStatsImage = (ImageView) itemView.findViewById(R.id.program_stats_image);
            programStats = (TextView) itemView.findViewById(R.id.program_stats);
            // This panel may be absent from the layout, and reset checks it for null to choose how
            // the status colour is shown.
            programStatsPanel = itemView.findViewById(R.id.program_stats_panel_tablet);

            name = (TextView) itemView.findViewById(R.id.program_name);
            description = (TextView) itemView.findViewById(R.id.program_description);
        }

        @Override
        public void reset(final HomeItem homeItem, final boolean firstItem) {
            itemView.setTag(homeItem.getObject());
            Game game = (Game) homeItem.getObject();
            // A state code of 0 removes the click listener. Because holders are recycled, the
            // listener is set again on every bind, so a reused row becomes clickable again for a
            // game with a nonzero state.
            final boolean disabled = game.getGs() == 0;
            itemView.setOnClickListener(disabled ? null : mOnClickListener);

            programType.setText(game.getLeagueName());
            // If the date fails to parse, the stack trace is printed and both date fields keep
            // whatever text they had before. The rest of the row is still bound.
            try {
                final Date date = SIMPLE_DATE_FORMAT.parse(game.getDate());
                programDate.setText(DATE_FORMAT.format(date));
                programDateHour.setText(HOUR_FORMAT.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            name.setText(game.getName());
            description.setText(game.getDescription());
            // The raw state code is used as the drawable level of the status image.
            programStatsImage.setImageLevel(game.getGs());

            programStats.setText(game.getGsDesc());
            // With the panel present its background takes the status colour, otherwise the status
            // text itself is coloured.
            if (programStatsPanel != null) {
                programStatsPanel.setBackgroundColor(getGameStatsColor(game.getGs()));
            } else {
                programStats.setTextColor(getGameStatsColor(game.getGs()));
            }
        }
    }

    public static class GameHolder extends HomeViewHolder {
        private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(FORMAT, Locale.US);
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

        private TextView gameScore;
        private TextView gameType;
        private TextView gameDate;
        private TextView gameDateHour;
        private ImageView homeTeamLogo;
        private TextView homeTeamName;
        private TextView homeTeamScore;
        private ImageView awayTeamLogo;
        private TextView awayTeamName;
        private TextView awayTeamScore;
        private ImageView gameStatsImage;
        private TextView gameStats;
        private View gameStatsPanel;

        /**
         * These three strings are read from resources in the constructor and select the combined
         * score text in reset.
         */
        private String VS;
        private String VS_NO_SCORE;
        private String VS_SCORE_FORMAT;

        public GameHolder(final ImageTaskContext imageTaskContext, final View itemView, final View.OnClickListener onClickListener) {
            super(imageTaskContext, itemView, onClickListener);
            gameScore = (TextView) itemView.findViewById(R.id.game_score);
            gameType = (TextView) itemView.findViewById(R.id.game_type);
            gameDate = (TextView) itemView.findViewById(R.id.game_date);
            gameDateHour = (TextView) itemView.findViewById(R.id.game_date_hour);

            homeTeamLogo = (ImageView) itemView.findViewById(R.id.home_team_logo);
            homeTeamName = (TextView) itemView.findViewById(R.id.home_team_name);
            homeTeamScore = (TextView) itemView.findViewById(R.id.home_team_score);

            awayTeamLogo = (ImageView) itemView.findViewById(R.id.away_team_logo);
            awayTeamName = (TextView) itemView.findViewById(R.id.away_team_name);
            awayTeamScore = (TextView) itemView.findViewById(R.id.away_team_score);

            gameStatsImage = (ImageView) itemView.findViewById(R.id.game_stats_image);
            gameStats = (TextView) itemView.findViewById(R.id.game_stats);
            gameStatsPanel = itemView.findViewById(R.id.game_stats_panel_tablet);

            VS = itemView.getResources().getString(R.string.GAME_VS);
            VS_NO_SCORE = itemView.getResources().getString(R.string.GAME_VS_WITH_NO_SCORE);
            VS_SCORE_FORMAT = itemView.getResources().getString(R.string.GAME_SCORE_FORMAT);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void reset(final HomeItem homeItem, final boolean firstItem) {
            itemView.setTag(homeItem.getObject());
            final Game game = (Game) homeItem.getObject();
            final boolean disabled = game.getGs() == 0;
            itemView.setOnClickListener(disabled ? null : mOnClickListener);
            gameType.setText(game.getLeagueName());
            try {
                Date date = SIMPLE_DATE_FORMAT.parse(game.getDate());
                gameDate.setText(DATE_FORMAT.format(date));
                gameDateHour.setText(HOUR_FORMAT.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The sport logo, looked up from the player id, is placed in both team logo views only
            // when the resource id is positive. It is set before the team logo fetches below,
            // which then target the same views.
            int imageResource = ImageUtil.getSportsLogoImageRes(itemView.getContext(), game.getPlayerId());
            if (imageResource > 0) {
                homeTeamLogo.setImageResource(imageResource);
                awayTeamLogo.setImageResource(imageResource);
            }

            // Each team that is present gets its name, plus a logo URL built from the league id
            // and team id, which is fetched into that team's logo view.
            final Team homeTeam = game.getHomeTeam();
            if (homeTeam != null) {
                homeTeamName.setText(homeTeam.getName());
                String imageUrl  = ImageUtil.getTeamLogoUrl(game.getLeagueId(), homeTeam.getId());
                ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(mImageTaskContext, imageUrl, homeTeamLogo));
            }
            Team awayTeam = game.getAwayTeam();
            if (awayTeam != null) {
                awayTeamName.setText(awayTeam.getName());
                String imageUrl = ImageUtil.getTeamLogoUrl(game.getLeagueId(), awayTeam.getId());
                ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(mImageTaskContext, imageUrl, awayTeamLogo));
            }

            // Scores are only touched when both teams exist. The layout has either one combined
            // score view or two separate score views, and the combined view is tried first.
            if (homeTeam != null && awayTeam != null) {
                if (gameScore != null) {
                    // For example, with firstItem true and both teams scored, VS_SCORE_FORMAT is
                    // filled with the home and away scores. A later item with scores gets
                    // VS_NO_SCORE, and any item lacking a score gets VS.
                    if (firstItem && homeTeam.hasScore() && awayTeam.hasScore()) {
                        gameScore.setText(String.format(Locale.US, VS_SCORE_FORMAT, homeTeam.getScore(), awayTeam.getScore()));
                    } else if (!firstItem && homeTeam.hasScore() && awayTeam.hasScore()) {
                        gameScore.setText(VS_NO_SCORE);
                    } else {
                        gameScore.setText(VS);
                    }
                } else if (homeTeamScore != null && awayTeamScore != null) {
                    // With separate score views, real scores appear only on the first item when
                    // both teams have scores, otherwise each shows "-".
                    if (firstItem && homeTeam.hasScore() && awayTeam.hasScore()) {
                        homeTeamScore.setText(homeTeam.getScore());
                        awayTeamScore.setText(awayTeam.getScore());
                    } else {
                        homeTeamScore.setText("-");
                        awayTeamScore.setText("-");
                    }
                }
            }

            gameStatsImage.setImageLevel(game.getGs());

            gameStats.setText(game.getGsDesc());
            // The status colour is shown the same way as in EventHolder: on the tablet panel when
            // present, otherwise on the status text.
            if (gameStatsPanel != null) {
                gameStatsPanel.setBackgroundColor(getGameStatsColor(game.getGs()));
            } else {
                gameStats.setTextColor(getGameStatsColor(game.getGs()));
            }
        }
    }

    public static class HeaderHolder extends HomeViewHolder {
        private TextView title;
        private View more;

        /**
         * The "more" view gets the same shared click listener as the row. Its tag, set in reset,
         * is how the listener finds the header object.
         */
        public HeaderHolder(final ImageTaskContext imageTaskContext, final View itemView, final View.OnClickListener onClickListener) {
            super(imageTaskContext, itemView, onClickListener);
            title = (TextView) itemView.findViewById(R.id.title);
            more = itemView.findViewById(R.id.more);
            more.setOnClickListener(onClickListener);
        }

        @Override
        public void reset(final HomeItem homeItem, final boolean firstItem) {
            // The item itself must be a HomeItemHeader and its object a HeaderObject, or these
            // casts throw ClassCastException. Unlike the other holders, this one sets no tag on
            // the row itself.
            final HomeItem.HeaderObject headerObject = (HomeItem.HeaderObject) homeItem.getObject();
            final HomeItem.HomeItemHeader itemHeader = (HomeItem.HomeItemHeader) homeItem;
            title.setText(headerObject.title);
            // GONE hides the "more" control and also frees its space when the header reports no
            // further items.
            more.setVisibility(itemHeader.hasMore() ? View.VISIBLE : View.GONE);
            more.setTag(homeItem.getObject());
        }
    }
}
