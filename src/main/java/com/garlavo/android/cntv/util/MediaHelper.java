/*
 * Classifies videos as VOD or live from their type text and turns server error codes into messages
 * shown to the user. getErrorCode normalises a video's code, and the is… predicates compare a code
 * case-insensitively with the CODE_ constants. getMessage uses those predicates to pick a string
 * resource or the server's own message in a fixed order of precedence.
 */
package com.garlavo.android.cntv.util;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.video.Video;

import java.util.Locale;

public class MediaHelper {

    public static final String CODE_SERVER_BUSY = "server_busy";

    public static final String CODE_SERVER_SHUTDOWN = "server_shutdown";

    public static final String CODE_DATA_ERROR = "data_error";

    public static final String CODE_PARAMETER_ERROR = "parameter_error";

    public static final String CODE_NOACCESS_LOGIN_REQUIRED = "noaccess_login_required";

    public static final String CODE_NOACCESS_USER_KICKOUT = "noaccess_user_kickout";

    public static final String CODE_PPV_COUNT_ZERO = "ppv_count_zero";

    public static final String CODE_NOACCESS_PLAYERTOKEN = "noaccess_playertoken";

    public static final String CODE_PLAYERTOKEN_TRAIL_EXPIRED = "noaccess_playertoken_trail_expired";

    public static final String CODE_PLAYER_TRAIL_EXIST = "noaccess_playertoken_trail_exist";

    public static final String CODE_GAME_TRAIL_EXPIRED = "noaccess_game_token_trail_expired";

    public static final String CODE_GAME_TRAIL_EXIST = "noaccess_game_token_trail_exist";

    // Media types: 0 = unknown, 1 = VOD, 2 = live stream
    public static boolean isLive(final int type) {
        return type == 2;
    }

    /**
     * The video must not be null. Matching is by substring after lower-casing, and "vod" is tested
     * first, so a name such as "live_vod" gives 1; a null name or no match gives 0.
     */
    public static int getType(final Video video) {
        int type = 0;
        String name = video.getType();
        if (name != null) {
            name = name.toLowerCase(Locale.ROOT);
            if (name.contains("vod")) {
                type = 1;
            } else if (name.contains("live")) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * The video must not be null. A null or empty code gives null; otherwise it is trimmed and
     * lower-cased, so " Server_Busy " becomes "server_busy".
     */
    public static String getErrorCode(final Video video) {
        String result = null;
        String code = video.getCode();
        if (!TextUtils.isEmpty(code)) {
            result = code.trim().toLowerCase(Locale.getDefault());
        }
        return result;
    }

    /**
     * Calling equalsIgnoreCase on the constant makes a null code return false instead of throwing;
     * the predicates below work the same way.
     */
    public static boolean isKickout(final String code) {
        return CODE_NOACCESS_USER_KICKOUT.equalsIgnoreCase(code);
    }

    public static boolean isTrailExpired(final String code) {
        return CODE_PLAYERTOKEN_TRAIL_EXPIRED.equalsIgnoreCase(code);
    }

    public static boolean isGameTrailExpired(final String code) {
        return CODE_GAME_TRAIL_EXPIRED.equalsIgnoreCase(code);
    }

    public static boolean isTrailExist(final String code) {
        return CODE_PLAYER_TRAIL_EXIST.equalsIgnoreCase(code);
    }

    public static boolean isGameTrailExist(final String code) {
        return CODE_GAME_TRAIL_EXIST.equalsIgnoreCase(code);
    }

    public static boolean isPpvCountZero(final String code) {
        return CODE_PPV_COUNT_ZERO.equalsIgnoreCase(code);
    }

    public static boolean isNoAccessPlayerToken(final String code) {
        return CODE_NOACCESS_PLAYERTOKEN.equalsIgnoreCase(code);
    }

    /**
     * Checks in this order: kickout, either trial-expired code, either trial-exist code, PPV count
     * zero, and then everything else. The trial-exist case returns the server message as given,
     * even if it is empty or null. The last case uses the generic error string only when message
     * is empty. Example: "noaccess_game_token_trail_expired" yields VIDEO_ACCOUNT_TRAIL_EXPIRED
     * whatever the message says.
     */
    public static String getMessage(final Context conext, final String code, final String
            message) {
        String result;
        if (isKickout(code)) {
            result = conext.getString(R.string.VIDEO_ACCOUNT_TIMEOUT);
        } else if (isTrailExpired(code) || isGameTrailExpired(code)) {
            result = conext.getString(R.string.VIDEO_ACCOUNT_TRAIL_EXPIRED);
        } else if (isTrailExist(code) || isGameTrailExist(code)) {
            result = message;
        } else if (isPpvCountZero(code)) {
            result = conext.getString(R.string.VIDEO_ACCOUNT_PPV_COUNT_ZERO);
        } else {
            result = TextUtils.isEmpty(message) ? conext.getString(R.string
                    .VIDEO_ERROR_MESSAGE) : message;
        }
        return result;
    }
}
