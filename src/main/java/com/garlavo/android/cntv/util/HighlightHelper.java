/*
 * Maps a sport and a match-event name to a drawable for highlight lists. A static block fills one
 * shared table. Its keys are built by the same generatePrefix and generateKey steps that getIcon
 * uses for lookup, so spacing at either end and letter case in either argument do not matter. A
 * pair with no entry falls back to the generic event icon.
 */
package com.garlavo.android.cntv.util;

import com.garlavo.android.cntv.R;

import java.util.HashMap;

public class HighlightHelper {

    /**
     * Each key is the trimmed sport, an underscore, then the trimmed event, all lower-cased; each
     * value is a drawable resource id. The table is filled once at class load and only read
     * afterwards.
     */
    private static final HashMap<String, Integer> sIcon4Players = new HashMap<String, Integer>();

    static {
        // The same event names appear under more than one sport, such as Foul and Game Start,
        // without clashing because each sport block resets the prefix before adding.
        String prefix = generatePrefix("football");
        add(prefix, "Goal", R.drawable.icon_goal);
        add(prefix, "Shot", R.drawable.icon_shot);
        add(prefix, "Penalty Kick", R.drawable.icon_event);
        add(prefix, "Free Kick", R.drawable.icon_event);
        add(prefix, "Corner Kick", R.drawable.icon_event);
        add(prefix, "Red Card", R.drawable.icon_red_card);
        add(prefix, "Yellow Card", R.drawable.icon_yellow_card);
        add(prefix, "Foul", R.drawable.icon_foul);
        add(prefix, "Substitution", R.drawable.icon_substitution);
        add(prefix, "Game Start", R.drawable.icon_period_start);
        add(prefix, "First Half End", R.drawable.icon_period_end);
        add(prefix, "Second Half Start", R.drawable.icon_period_start);
        add(prefix, "Second Half End", R.drawable.icon_period_end);
        add(prefix, "Extra Time Start", R.drawable.icon_period_start);
        add(prefix, "Extra Time End", R.drawable.icon_period_end);
        add(prefix, "Shootout Start", R.drawable.icon_period_start);
        add(prefix, "Game End", R.drawable.icon_period_end);
        add(prefix, "Own Goal", R.drawable.icon_goal);
        add(prefix, "Offside", R.drawable.icon_event);
        add(prefix, "Cross Pass", R.drawable.icon_event);

        prefix = generatePrefix("basketball");
        add(prefix, "Dunk", R.drawable.icon_dunk);
        add(prefix, "Assist", R.drawable.icon_assist);
        add(prefix, "Rebound", R.drawable.icon_reboud);
        add(prefix, "Steal", R.drawable.icon_steal);
        add(prefix, "Block", R.drawable.icon_block);
        add(prefix, "Foul", R.drawable.icon_foul);
        add(prefix, "Technical Foul", R.drawable.icon_technical_foul);
        add(prefix, "Fouled Out", R.drawable.icon_fouled_out);
        add(prefix, "Free Throw", R.drawable.icon_free_throw);
        add(prefix, "Fast Break", R.drawable.icon_fast_break);
        add(prefix, "2 Points Made", R.drawable.icon_2points);
        add(prefix, "3 Points Made", R.drawable.icon_3points);
        add(prefix, "Game Start", R.drawable.icon_period_start);
        add(prefix, "Quarter 1 End", R.drawable.icon_period_end);
        add(prefix, "Quarter 2 Start", R.drawable.icon_period_start);
        add(prefix, "Quarter 2 End", R.drawable.icon_period_end);
        add(prefix, "Quarter 3 Start", R.drawable.icon_period_start);
        add(prefix, "Quarter 3 End", R.drawable.icon_period_end);
        add(prefix, "Quarter 4 Start", R.drawable.icon_period_start);
        add(prefix, "Quarter 4 End", R.drawable.icon_period_end);
        add(prefix, "Extra Time Start", R.drawable.icon_period_start);
        add(prefix, "Extra Time End", R.drawable.icon_period_end);
        add(prefix, "Game End", R.drawable.icon_period_end);

        prefix = generatePrefix("tennis");
        add(prefix, "Ace", R.drawable.icon_ace);
        add(prefix, "Forehand Winner", R.drawable.icon_forehand);
        add(prefix, "Backhand Winner", R.drawable.icon_backhand);
        add(prefix, "Volley Winner", R.drawable.icon_volley);
        add(prefix, "Break of Serve", R.drawable.icon_break);
        add(prefix, "Saved Break Point", R.drawable.icon_saved);
        add(prefix, "Match Start", R.drawable.icon_match_start);
        add(prefix, "Set Start", R.drawable.icon_set_start);
        add(prefix, "Game Start", R.drawable.icon_game_start);
        add(prefix, "Match End", R.drawable.icon_match_end);
        add(prefix, "Other Event", R.drawable.icon_info);
        add(prefix, "Highlight", R.drawable.icon_match_start);
    }

    /**
     * Example: getIcon(" Basketball", "dunk ") builds "basketball_dunk" and returns icon_dunk,
     * while getIcon("tennis", "Goal") builds "tennis_goal", finds nothing and returns icon_event.
     * A null player gives a key like "_goal" and a null event gives a key like "football_";
     * neither matches any entry.
     */
    public static int getIcon(final String player, final String event) {
        String key = generateKey(generatePrefix(player), event);
        Integer val = sIcon4Players.get(key);
        return val != null ? val : R.drawable.icon_event;
    }

    /**
     * Only trims here; lower-casing happens later in generateKey over the whole key.
     */
    private static String generatePrefix(final String player) {
        return (player != null ? player.trim() : "") + "_";
    }

    private static String generateKey(final String prefix, final String event) {
        return (prefix + (event != null ? event.trim() : "")).toLowerCase();
    }

    /**
     * Adding a key that already exists overwrites the earlier resource id.
     */
    private static void add(final String prefix, final String event, final int resId) {
        sIcon4Players.put(generateKey(prefix, event), resId);
    }
}
