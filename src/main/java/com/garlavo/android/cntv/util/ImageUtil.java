/*
 * Resolves league logos from bundled drawables by a naming convention and asks ConfigManager for
 * team-logo URLs.
 */
package com.garlavo.android.cntv.util;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.framework.application.config.ConfigManager;

import java.util.Locale;

public class ImageUtil {

    private static final String IMAGE_PLAYER = "sports_logo_";

    /**
     * Uses -1 as the default, so callers get -1 when no matching drawable exists.
     */
    public static int getSportsLogoImageRes(Context context, final String leagueId) {
        return getSportsLogoImageRes(context, leagueId, -1);
    }

    /**
     * Looks up the drawable named "sports_logo_" plus the lower-cased league id; for example "CSL"
     * becomes sports_logo_csl. getIdentifier returns 0 when no such drawable exists, so the res >
     * 0 check keeps defRes in that case, as does a null or empty id.
     */
    public static int getSportsLogoImageRes(Context context, final String leagueId, final
    int defRes) {
        int result = defRes;
        if (!TextUtils.isEmpty(leagueId)) {
            String resName = IMAGE_PLAYER + leagueId.toLowerCase(Locale.US);
            int res = context.getResources().getIdentifier(resName, "drawable", context
                    .getPackageName());
            if (res > 0) {
                result = res;
            }
        }
        return result;
    }

    /**
     * Passes the "teamLogoUrl" key with a null default and two name-value pairs, leagueId and
     * teamName, to ConfigManager and returns whatever it gives back.
     */
    public static String getTeamLogoUrl(final String leagueId, final String teamName) {
        return ConfigManager.getValue("teamLogoUrl", null, new String[] {
                "leagueId", leagueId
        }, new String[] {
                "teamName", teamName
        });
    }
}
