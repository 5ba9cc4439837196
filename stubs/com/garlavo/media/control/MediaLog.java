// Stand-in for the maker's media SDK: switch for the player's debug log.
package com.garlavo.media.control;

public final class MediaLog {
    private static boolean sDebugging;

    private MediaLog() {
    }

    public static void setDebugging(boolean debugging) {
        sDebugging = debugging;
    }

    public static boolean isDebugging() {
        return sDebugging;
    }
}
