/*
 * Decides whether a tag and level may be logged, using an installed control when present and
 * otherwise Android's Log.isLoggable.
 */
package org.slf4j.impl;

import android.util.Log;

public class NLslfLog {

    private static NLslfLogControl sControl;

    static boolean isLoggable(String tag, int level) {
        return sControl == null ? Log.isLoggable(tag, level) : sControl.isLoggable(tag, level);
    }

    /**
     * Passing null restores the Log.isLoggable default.
     */
    public static void setLogControl(NLslfLogControl control) {
        sControl = control;
    }
}
