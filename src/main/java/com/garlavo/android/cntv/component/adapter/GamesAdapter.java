/*
 * List adapter that renders an array of games, one row per game. Each row has a category header
 * (league name, state text, league logo and a coloured bordered panel) and one of three body
 * layouts chosen by the game's layout number. getView reuses rows through GameHolder. update fills
 * the header, inflates the needed body layout on first use, adds it to the row's container and
 * hides any other bodies the recycled row already holds. A shared GamesContext supplies the
 * selected game and whether scores are shown, and it is read again on every bind. Dates are parsed
 * from a timestamp and reformatted with a localized pattern.
 */
package com.garlavo.android.cntv.component.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.bean.game.Team;
import com.garlavo.android.cntv.widget.BorderLinearLayout;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.text.DateFormat;
import java.text.ParseException;

public class GamesAdapter extends BaseAdapter {

    /**
     * Static cache of the selected-row background colour; the first adapter constructed loads it
     * from resources, and every later instance reuses it.
     */
    private static Integer sBackgroundColor;
    private final BaseFragment mFragment;
    private final Resources mResources;
    private final GamesContext mGamesContext;
    /**
     * Parses the incoming date text; mDateFormater then renders the result with the pattern from
     * the ITEM_GAME_DATE_FORMAT string.
     */
    private final DateFormat mDateParser;
    private final DateFormat mDateFormater;
    private final LayoutInflater mInflater;

    /**
     * Null until setGames is called, or after setGames receives null; getCount then reports zero.
     */
    private Game[] mGames;

    public GamesAdapter(BaseFragment fragment, GamesContext gamesContext) {
        mFragment = fragment;
        mGamesContext = gamesContext;

        Context context = fragment.getActivity();
        mResources = context.getResources();

        mDateParser = DateUtil.createDateParser("yyyy-MM-dd'T'HH:mm:ss.SSS");
        mDateFormater = DateUtil.createDateFormater(mResources.getString(R.string.ITEM_GAME_DATE_FORMAT));

        mInflater = LayoutInflater.from(context);

        if (sBackgroundColor == null) {
            sBackgroundColor = mResources.getColor(R.color.game_background_color);
        }
    }

    /**
     * Replaces only the array reference and does not notify, so callers must refresh the list
     * themselves for it to redraw.
     */
    public void setGames(Games games) {
        mGames = games != null ? games.getGames() : null;
    }

    @Override
    public int getCount() {
        return mGames != null ? mGames.length : 0;
    }

    @Override
    public Game getItem(int position) {
        // With a non-null array, an out-of-range position throws ArrayIndexOutOfBoundsException.
        return mGames != null ? mGames[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_games, parent, false);
            holder = new GameHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GameHolder) convertView.getTag();
        }
        update(holder, getItem(position));
        return convertView;
    }

    private void update(GameHolder holder, Game game) {
        // A row is selected only when a context exists, its selected id is set, and that id equals
        // this game's id; a null game id never matches.
        boolean selected = (mGamesContext != null && mGamesContext.mSelectedGameId != null && mGamesContext.mSelectedGameId.equals(game.getId()));
        final String state;
        // color stays 0, which is fully transparent, for an available game whose state matches no
        // case, so the state text and the panel then use that value.
        int color = 0;
        final int highlightBorders;
        // An unavailable game ignores its state and shows the not-available text with highlight
        // width 1.
        if (!game.isAvailable()) {
            color = mResources.getColor(R.color.game_state_unavailable_color);
            highlightBorders = 1;
            state = mResources.getString(R.string.GAME_NOT_AVAILABLE);
        } else {
            // Live and both final states get highlight width 5; upcoming and any other value get 1.
            switch (game.getGs()) {
                case Game.STATE_LIVE:
                    color = mResources.getColor(R.color.game_state_live_color);
                    highlightBorders = 5;
                    break;
                case Game.STATE_FINAL_DVR:
                case Game.STATE_FINAL_VOD:
                    color = mResources.getColor(R.color.game_state_final_color);
                    highlightBorders = 5;
                    break;
                case Game.STATE_UPCOMING:
                    color = mResources.getColor(R.color.game_state_upcoming_color);
                    highlightBorders = 1;
                    break;
                default:
                    highlightBorders = 1;
                    break;
            }
            state = game.getGsDesc();
        }

        holder.categoryName.setText(game.getLeagueName());
        holder.categoryState.setText(state);
        holder.categoryState.setTextColor(color);
        // The league logo URL comes from the leagueLogoUrl config value, with this game's league
        // id passed as the leagueId parameter.
        mFragment.fetchThemedImage(ConfigManager.getValue("leagueLogoUrl", null, new String[][]{{"leagueId", game.getLeagueId()}}), holder.categoryIcon);
        holder.categoryPanel.setColor(color);
        // A selected row gets border and highlight width 5 and the selected background, which
        // overrides the state-based width. An unselected row gets border 1, the state's highlight
        // width and a transparent background, so a recycled row does not keep an earlier
        // selection.
        if (selected) {
            holder.categoryPanel.setBorders(5);
            holder.categoryPanel.setHighlightBorders(5);
            holder.layoutsContainer.setBackgroundColor(sBackgroundColor);
        } else {
            holder.categoryPanel.setBorders(1);
            holder.categoryPanel.setHighlightBorders(highlightBorders);
            holder.layoutsContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        GameLayoutHolder layoutHolder;
        // Layouts 1 and 2 use their own body, while 0 and any other value fall back to layout 0.
        // Each body is inflated once per row and kept in the holder, so one recycled row can hold
        // up to three bodies.
        switch (game.getLayout()) {
            case 1:
                if (holder.layoutHolder_1 == null) {
                    holder.layoutHolder_1 = new GameLayoutHolder_1(mInflater.inflate(R.layout.item_games_layout_1, holder.layoutsContainer, false));
                    holder.layoutsContainer.addView(holder.layoutHolder_1.view);
                }
                layoutHolder = holder.layoutHolder_1;
                update(holder.layoutHolder_1, game, selected);
                break;
            case 2:
                if (holder.layoutHolder_2 == null) {
                    holder.layoutHolder_2 = new GameLayoutHolder_2(mInflater.inflate(R.layout.item_games_layout_2, holder.layoutsContainer, false));
                    holder.layoutsContainer.addView(holder.layoutHolder_2.view);
                }
                layoutHolder = holder.layoutHolder_2;
                update(holder.layoutHolder_2, game, selected);
                break;
            case 0:
            default:
                if (holder.layoutHolder_0 == null) {
                    holder.layoutHolder_0 = new GameLayoutHolder_0(mInflater.inflate(R.layout.item_games_layout_0, holder.layoutsContainer, false));
                    holder.layoutsContainer.addView(holder.layoutHolder_0.view);
                }
                layoutHolder = holder.layoutHolder_0;
                update(holder.layoutHolder_0, game, selected);
                break;
        }

        // Shows only the body chosen above and hides the others; without this, a recycled row
        // would also display the body left over from a game with a different layout.
        toggleLayout(holder.layoutHolder_0, layoutHolder);
        toggleLayout(holder.layoutHolder_1, layoutHolder);
        toggleLayout(holder.layoutHolder_2, layoutHolder);
    }

    /**
     * Layout 2 shows team logos, names, the score or the vs label, and the date. trimString turns
     * blank or missing values into null, so the matching view is cleared.
     */
    private void update(GameLayoutHolder_2 holder, Game game, boolean selected) {
        String awayId = null;
        String awayName = null;
        String awayScore = null;
        String homeId = null;
        String homeName = null;
        String homeScore = null;

        Team awayTeam = game.getAwayTeam();
        Team homeTeam = game.getHomeTeam();
        if (awayTeam != null) {
            awayId = trimString(awayTeam.getId());
            awayName = trimString(awayTeam.getName());
            // Scores are read only when the context asks for them; with no context they stay null,
            // and the label shows the vs string.
            if (mGamesContext != null && mGamesContext.mDisplayScore) {
                awayScore = trimString(awayTeam.getScore());
            }
        }
        if (homeTeam != null) {
            homeId = trimString(homeTeam.getId());
            homeName = trimString(homeTeam.getName());
            if (mGamesContext != null && mGamesContext.mDisplayScore) {
                homeScore = trimString(homeTeam.getScore());
            }
        }

        if (awayId != null) {
            // The team logo URL comes from the teamLogoUrl config value with leagueId and teamName
            // parameters; teamName receives the team's id, not its display name.
            mFragment.fetchThemedImage(ConfigManager.getValue("teamLogoUrl", null, new String[]{"leagueId", game.getLeagueId()}, new String[]{"teamName", awayId}), holder.awayIcon);
        } else {
            // Clearing the image stops a recycled row from showing the previous game's logo.
            holder.awayIcon.setImageDrawable(null);
        }

        if (homeId != null) {
            mFragment.fetchThemedImage(ConfigManager.getValue("teamLogoUrl", null, new String[]{"leagueId", game.getLeagueId()}, new String[]{"teamName", homeId}), holder.homeIcon);
        } else {
            holder.homeIcon.setImageDrawable(null);
        }

        holder.awayName.setText(awayName);
        holder.homeName.setText(homeName);

        if (awayScore != null && homeScore != null) {
            // The home score is printed first: home "3" and away "1" give "3   :   1". Both scores
            // must be present, otherwise the vs label is shown.
            holder.score.setText(homeScore + "   :   " + awayScore);
        } else {
            holder.score.setText(R.string.COMMON_LABEL_VS);
        }

        holder.date.setText(convertDate(game.getDate()));
    }

    /**
     * Layout 1 shows the two team names and a title line built from the date and the game name.
     */
    private void update(GameLayoutHolder_1 holder, Game game, boolean selected) {
        String away = null;
        String home = null;
        Team awayTeam = game.getAwayTeam();
        Team homeTeam = game.getHomeTeam();
        if (awayTeam != null) {
            away = awayTeam.getName();
            if (away != null) {
                // Each '|' in a team name becomes a line break, so "A|B" shows as A above B.
                away = away.trim().replace("|", "\n");
            }
        }
        if (homeTeam != null) {
            home = homeTeam.getName();
            if (home != null) {
                home = home.trim().replace("|", "\n");
            }
        }
        holder.away.setText(away);
        holder.home.setText(home);

        String date = convertDate(game.getDate());
        String name = trimString(game.getName());
        // The title is "date  name" when both exist, only the date when the name is blank, and
        // only the name when the date is missing or unparseable; a null name then clears the text.
        if (date != null) {
            holder.title.setText(date);
            if (name != null) {
                holder.title.append("  ");
                holder.title.append(name);
            }
        } else {
            holder.title.setText(name);
        }
    }

    /**
     * Layout 0 follows the same date and name rule as layout 1, but puts a line break between the
     * two.
     */
    private void update(GameLayoutHolder_0 holder, Game game, boolean selected) {
        String date = convertDate(game.getDate());
        String name = trimString(game.getName());
        if (date != null) {
            holder.name.setText(date);
            if (name != null) {
                holder.name.append("\n");
                holder.name.append(name);
            }
        } else {
            holder.name.setText(name);
        }
    }

    /**
     * dest is null when that body was never inflated for this row, so there is nothing to hide.
     */
    private void toggleLayout(GameLayoutHolder dest, GameLayoutHolder curr) {
        if (dest != null) {
            dest.view.setVisibility(dest == curr ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Trims the text, parses it with the input pattern and reformats it with the display pattern.
     * A null or unparseable date returns null instead of throwing, and callers treat null as no
     * date.
     */
    private String convertDate(String date) {
        if (date != null) {
            try {
                return mDateFormater.format(mDateParser.parse(date.trim()));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Turns null, empty or whitespace-only text into null and otherwise returns the trimmed text;
     * "  X " gives "X", and "   " gives null.
     */
    private static String trimString(String src) {
        if (src != null) {
            src = src.trim();
            if (src.length() > 0) {
                return src;
            }
        }
        return null;
    }

    /**
     * Display options shared with the caller and read on every bind; after changing them, the list
     * must be refreshed for the rows to update.
     */
    public static class GamesContext {

        private boolean mDisplayScore;
        private String mSelectedGameId;

        public GamesContext(boolean displayScore) {
            mDisplayScore = displayScore;
        }

        public void setDisplayScore(boolean displayScore) {
            mDisplayScore = displayScore;
        }

        public void setSelectedGameId(String gameId) {
            mSelectedGameId = gameId;
        }

    }

    /**
     * Views of one row. The three body holders start null and are created on demand by update.
     */
    private static class GameHolder {

        public final ImageView categoryIcon;
        public final TextView categoryName;
        public final TextView categoryState;
        public final BorderLinearLayout categoryPanel;
        public final ViewGroup layoutsContainer;

        public GameLayoutHolder_0 layoutHolder_0;
        public GameLayoutHolder_1 layoutHolder_1;
        public GameLayoutHolder_2 layoutHolder_2;

        public GameHolder(View view) {
            this.categoryName = (TextView) view.findViewById(R.id.item_games_category_name);
            this.categoryState = (TextView) view.findViewById(R.id.item_games_category_state);
            this.categoryIcon = (ImageView) view.findViewById(R.id.item_games_category_icon);
            this.categoryPanel = (BorderLinearLayout) view.findViewById(R.id.item_games_category_panel);
            this.layoutsContainer = (ViewGroup) view.findViewById(R.id.item_games_layouts_container);
        }

    }

    /**
     * Base for the body holders; it keeps the inflated root so that toggleLayout can show or hide
     * it.
     */
    private static class GameLayoutHolder {

        public final View view;

        public GameLayoutHolder(View view) {
            this.view = view;
        }

    }

    private static class GameLayoutHolder_0 extends GameLayoutHolder {

        public final TextView name;

        public GameLayoutHolder_0(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_games_layout_0_name);
        }

    }

    private static class GameLayoutHolder_1 extends GameLayoutHolder {

        public final TextView title;
        public final TextView away;
        public final TextView home;

        public GameLayoutHolder_1(View view) {
            super(view);
            this.away = (TextView) view.findViewById(R.id.item_games_layout_1_away);
            this.home = (TextView) view.findViewById(R.id.item_games_layout_1_home);
            this.title = (TextView) view.findViewById(R.id.item_games_layout_1_title);
        }

    }

    private static class GameLayoutHolder_2 extends GameLayoutHolder {

        public final TextView date;
        public final TextView score;
        public final TextView awayName;
        public final TextView homeName;
        public final ImageView awayIcon;
        public final ImageView homeIcon;

        public GameLayoutHolder_2(View view) {
            super(view);
            this.date = (TextView) view.findViewById(R.id.item_games_layout_2_date);
            this.score = (TextView) view.findViewById(R.id.item_games_layout_2_score);
            this.awayName = (TextView) view.findViewById(R.id.item_games_layout_2_away_name);
            this.homeName = (TextView) view.findViewById(R.id.item_games_layout_2_home_name);
            this.awayIcon = (ImageView) view.findViewById(R.id.item_games_layout_2_away_icon);
            this.homeIcon = (ImageView) view.findViewById(R.id.item_games_layout_2_home_icon);
        }
    }

}
