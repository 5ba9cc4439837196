// Stand-in for the maker's SDK: com.garlavo.common.util.ParseUtil.
package com.garlavo.common.util;

public final class ParseUtil {
    private ParseUtil() {
    }

    /** true only for "true" (any case, trimmed). */
    public static boolean parseBoolean(String s) {
        return s != null && Boolean.parseBoolean(s.trim());
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
