/*
 * Supplies key names for event messages and an enum whose constants build prefixed keys by
 * capitalizing the first character of a word.
 */
package com.garlavo.android.nltracking.qos.paramscomp;

import android.text.TextUtils;

@SuppressWarnings("JavaDoc")
public final class EventKey {
    public static final String updateInterval = "updateInterval";
    public static final String eventName = "eventName";
    public static final String eventValue = "eventValue";

    public enum Event {

        CATEGORY {
            public String prefix(String text) {
                // Null or empty text returns "" rather than a bare prefix, which also keeps
                // chars[0] from being read on an empty array.
                if (TextUtils.isEmpty(text)) {
                    return "";
                }
                char[] chars = text.toCharArray();
                // Subtracting 32 turns an ASCII lowercase letter into uppercase, so 'p' (112)
                // becomes 'P' (80) and "page" gives "eventCatPage".
                chars[0] = (char) (chars[0] - 32);
                return "eventCat" + String.valueOf(chars);
            }
        },
        PROPERTIES {
            public String prefix(String text) {
                if (TextUtils.isEmpty(text)) {
                    return "";
                }
                char[] chars = text.toCharArray();
                chars[0] = (char) (chars[0] - 32);
                return "eventProper" + String.valueOf(chars);
            }
        };

        /**
         * Each constant supplies its own body and differs only in the prefix it prepends.
         */
        public abstract String prefix(String string);

    }


}
