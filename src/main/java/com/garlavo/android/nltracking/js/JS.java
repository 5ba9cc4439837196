package com.garlavo.android.nltracking.js;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

/**
 * Base of the script classes: turns script values into their Java wrappers and logs through
 * {@link NLTrackLogger} with the JS prefix.
 */
public abstract class JS {

    /**
     * Objects and arrays come back wrapped as {@link JSObject} / {@link JSArray}; any other value
     * (strings, numbers, Undefined, NOT_FOUND) is returned as it is.
     */
    public static Object convert(Object value) {
        if (value instanceof NativeArray) {
            return new JSArray((NativeArray) value);
        }
        if (value instanceof NativeObject) {
            return new JSObject((NativeObject) value);
        }
        return value;
    }

    /**
     * Frames the script for the log. Changes and returns the given builder.
     */
    protected static StringBuilder wrapScript(StringBuilder script) {
        return script.insert(0, "[SCRIPT]\n").append("\n[/SCRIPT]");
    }

    protected static void DEBUG(String message) {
        NLTrackLogger.d(NLTrackLogger.Prefix.JS_TRACK_LOG, message);
    }

    protected static void INFO(String message) {
        NLTrackLogger.i(NLTrackLogger.Prefix.JS_TRACK_LOG, message);
    }

    protected static void ERROR(String message) {
        NLTrackLogger.e(NLTrackLogger.Prefix.JS_TRACK_LOG, message);
    }
}
