/*
 * Maps a player id string to a table from integer event keys to drawable resources, and resolves a
 * single key to an icon with a generic fallback. The tables are built once in a static block and
 * returned as shared instances, so a change made through one caller is seen by every later caller.
 */
package com.garlavo.android.cntv.util;

import android.util.SparseIntArray;

import com.garlavo.android.cntv.R;

import java.util.HashMap;

public class EdlHelper {

    // icons keyed by event type, per player
    private static final HashMap<String, SparseIntArray> sIcon4Players = new HashMap<>();
    static {
        // for football and worldcup
        SparseIntArray iconsFootball = new SparseIntArray();
        // Keys are appended in ascending order, which SparseIntArray.append handles by adding at
        // the end; several keys share one drawable, such as 0 and 17 both mapping to icon_goal.
        iconsFootball.append(0, R.drawable.icon_goal);
        iconsFootball.append(1, R.drawable.icon_shot);
        // Keys 2, 3 and 4 give icon_event, the same drawable getIcon falls back to.
        iconsFootball.append(2, R.drawable.icon_event);
        iconsFootball.append(3, R.drawable.icon_event);
        iconsFootball.append(4, R.drawable.icon_event);
        iconsFootball.append(5, R.drawable.icon_red_card);
        iconsFootball.append(6, R.drawable.icon_yellow_card);
        iconsFootball.append(7, R.drawable.icon_foul);
        iconsFootball.append(8, R.drawable.icon_substitution);
        // Keys 9 to 16 alternate between period start and period end icons.
        iconsFootball.append(9, R.drawable.icon_period_start);
        iconsFootball.append(10, R.drawable.icon_period_end);
        iconsFootball.append(11, R.drawable.icon_period_start);
        iconsFootball.append(12, R.drawable.icon_period_end);
        iconsFootball.append(13, R.drawable.icon_period_start);
        iconsFootball.append(14, R.drawable.icon_period_end);
        iconsFootball.append(15, R.drawable.icon_period_start);
        iconsFootball.append(16, R.drawable.icon_period_end);
        iconsFootball.append(17, R.drawable.icon_goal);
        iconsFootball.append(18, R.drawable.icon_event);
        iconsFootball.append(19, R.drawable.icon_event);

        // Both ids share one table object, so a change made through either id's table shows under
        // the other.
        sIcon4Players.put("football", iconsFootball);
        sIcon4Players.put("worldcup", iconsFootball);

        // for basketball
        SparseIntArray iconsBasketball = new SparseIntArray();
        iconsBasketball.append(0, R.drawable.icon_dunk);
        iconsBasketball.append(1, R.drawable.icon_assist);
        iconsBasketball.append(2, R.drawable.icon_reboud);
        iconsBasketball.append(3, R.drawable.icon_steal);
        iconsBasketball.append(4, R.drawable.icon_block);
        iconsBasketball.append(5, R.drawable.icon_foul);
        iconsBasketball.append(6, R.drawable.icon_technical_foul);
        iconsBasketball.append(7, R.drawable.icon_fouled_out);
        iconsBasketball.append(8, R.drawable.icon_free_throw);
        iconsBasketball.append(9, R.drawable.icon_fast_break);
        iconsBasketball.append(10, R.drawable.icon_2points);
        iconsBasketball.append(11, R.drawable.icon_3points);
        // Keys 12 to 20 alternate start and end icons, and 21 and 22 both give icon_period_end.
        iconsBasketball.append(12, R.drawable.icon_period_start);
        iconsBasketball.append(13, R.drawable.icon_period_end);
        iconsBasketball.append(14, R.drawable.icon_period_start);
        iconsBasketball.append(15, R.drawable.icon_period_end);
        iconsBasketball.append(16, R.drawable.icon_period_start);
        iconsBasketball.append(17, R.drawable.icon_period_end);
        iconsBasketball.append(18, R.drawable.icon_period_start);
        iconsBasketball.append(19, R.drawable.icon_period_end);
        iconsBasketball.append(20, R.drawable.icon_period_start);
        iconsBasketball.append(21, R.drawable.icon_period_end);
        iconsBasketball.append(22, R.drawable.icon_period_end);

        sIcon4Players.put("basketball", iconsBasketball);

        // for tennis
        SparseIntArray iconsTennis = new SparseIntArray();
        iconsTennis.append(0, R.drawable.icon_ace);
        iconsTennis.append(1, R.drawable.icon_forehand);
        iconsTennis.append(2, R.drawable.icon_backhand);
        iconsTennis.append(3, R.drawable.icon_volley);
        iconsTennis.append(4, R.drawable.icon_break);
        iconsTennis.append(5, R.drawable.icon_saved);
        // Keys 6 and 11 both give icon_match_start.
        iconsTennis.append(6, R.drawable.icon_match_start);
        iconsTennis.append(7, R.drawable.icon_set_start);
        iconsTennis.append(8, R.drawable.icon_game_start);
        iconsTennis.append(9, R.drawable.icon_match_end);
        iconsTennis.append(10, R.drawable.icon_info);
        iconsTennis.append(11, R.drawable.icon_match_start);

        sIcon4Players.put("tennis", iconsTennis);
    }

    private EdlHelper() {
    }

    /**
     * Null for a null id or an id with no table, such as any id other than football, worldcup,
     * basketball or tennis; lookups are case-sensitive.
     */
    public static SparseIntArray getIcons(String playerId) {
        return playerId != null ? sIcon4Players.get(playerId) : null;
    }

    /**
     * Falls back to icon_event both when the table is null and when the key is absent, so an
     * unknown player id and an unknown key such as 99 give the same icon.
     */
    public static int getIcon(SparseIntArray icons, int key) {
        return icons != null
                ? icons.get(key, R.drawable.icon_event)
                : R.drawable.icon_event;
    }
}
