/*
 * Implements every slf4j level method by passing it to one private log routine. That routine asks
 * NLslfLog whether this logger's name is enabled at the matching android.util.Log priority before
 * formatting anything. slf4j's MessageFormatter fills the {} placeholders from the arguments. A
 * Throwable that it reports is appended as a stack trace after a newline. Markers are ignored
 * through the base class. StaticLoggerBinder creates one instance per requested name, and the
 * instance holds no state besides that name.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * An slf4j logger that writes to Android's log; NLslfLog decides which levels show.
 */
class NLslfLogger extends MarkerIgnoringBase {

    NLslfLogger(String name) {
        // name is the field inherited from the slf4j base. It is both the Android log tag and the
        // key for the loggable check.
        this.name = name;
    }

    private boolean on(int level) {
        return NLslfLog.isLoggable(name, level);
    }

    private void log(int level, String format, Object... args) {
        // The check comes first so that suppressed levels never pay for formatting.
        if (on(level)) {
            // When there are no arguments the pattern comes back unchanged, so a literal {} in a
            // plain message stays as it is.
            FormattingTuple t = MessageFormatter.arrayFormat(format, args);
            String message = t.getMessage();
            // If arrayFormat reports a throwable, for example the Throwable passed to trace(msg,
            // t), its stack trace is joined to the message so a single println carries both.
            if (t.getThrowable() != null) message += '\n' + Log.getStackTraceString(t.getThrowable());
            Log.println(level, name, message);
        }
    }

    /**
     * Each level pairs with one Android priority: trace with VERBOSE, then debug, info and warn,
     * up to error with ERROR. The same constant drives both the check and the output.
     */
    public boolean isTraceEnabled() { return on(Log.VERBOSE); }
    public void trace(String msg) { log(Log.VERBOSE, msg); }
    public void trace(String format, Object arg) { log(Log.VERBOSE, format, arg); }
    public void trace(String format, Object arg1, Object arg2) { log(Log.VERBOSE, format, arg1, arg2); }
    public void trace(String format, Object... args) { log(Log.VERBOSE, format, args); }
    public void trace(String msg, Throwable t) { log(Log.VERBOSE, msg, t); }

    public boolean isDebugEnabled() { return on(Log.DEBUG); }
    public void debug(String msg) { log(Log.DEBUG, msg); }
    public void debug(String format, Object arg) { log(Log.DEBUG, format, arg); }
    public void debug(String format, Object arg1, Object arg2) { log(Log.DEBUG, format, arg1, arg2); }
    public void debug(String format, Object... args) { log(Log.DEBUG, format, args); }
    public void debug(String msg, Throwable t) { log(Log.DEBUG, msg, t); }

    public boolean isInfoEnabled() { return on(Log.INFO); }
    public void info(String msg) { log(Log.INFO, msg); }
    public void info(String format, Object arg) { log(Log.INFO, format, arg); }
    public void info(String format, Object arg1, Object arg2) { log(Log.INFO, format, arg1, arg2); }
    public void info(String format, Object... args) { log(Log.INFO, format, args); }
    public void info(String msg, Throwable t) { log(Log.INFO, msg, t); }

    public boolean isWarnEnabled() { return on(Log.WARN); }
    public void warn(String msg) { log(Log.WARN, msg); }
    public void warn(String format, Object arg) { log(Log.WARN, format, arg); }
    public void warn(String format, Object arg1, Object arg2) { log(Log.WARN, format, arg1, arg2); }
    public void warn(String format, Object... args) { log(Log.WARN, format, args); }
    public void warn(String msg, Throwable t) { log(Log.WARN, msg, t); }

    public boolean isErrorEnabled() { return on(Log.ERROR); }
    public void error(String msg) { log(Log.ERROR, msg); }
    public void error(String format, Object arg) { log(Log.ERROR, format, arg); }
    public void error(String format, Object arg1, Object arg2) { log(Log.ERROR, format, arg1, arg2); }
    public void error(String format, Object... args) { log(Log.ERROR, format, args); }
    public void error(String msg, Throwable t) { log(Log.ERROR, msg, t); }
}
