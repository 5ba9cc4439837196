/*
 * Sends tracking log lines to one SLF4J logger, with each line tagged by a Prefix label naming its
 * source. The four level methods do the formatting, and every other method here writes through i
 * or e. The remaining helpers log HTTP request parameters and the outcome of an event report,
 * timing it against the Android uptime clock.
 */
package com.garlavo.android.nltracking.js;

import android.os.SystemClock;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NLTrackLogger {

    private final static String TAG = "NLTrack";

    /**
     * Shared by all the static methods; the logger name is the TAG text, which the logging
     * configuration can use to filter these lines.
     */
    private static Logger mLogger = LoggerFactory.getLogger(TAG);

    /**
     * Log verbose (trace level)
     */
    public static void v(Prefix prefix, String log) {
        // A null prefix drops the message silently, and the same rule holds in each level method.
        // The prefix and the message are joined with a space through SLF4J placeholders, so the
        // message is not formatted when the level is disabled.
        if (prefix != null) {
            mLogger.trace("{} {}", prefix.getValue(), log);
        }
    }

    /**
     * Log debug
     */
    public static void d(Prefix prefix, String log) {
        if (prefix != null) {
            mLogger.debug("{} {}", prefix.getValue(), log);
        }
    }

    /**
     * Log info
     */
    public static void i(Prefix prefix, String log) {
        if (prefix != null) {
            mLogger.info("{} {}", prefix.getValue(), log);
        }
    }

    /**
     * Log error
     */
    public static void e(Prefix prefix, String log) {
        if (prefix != null) {
            mLogger.error("{} {}", prefix.getValue(), log);
        }
    }

    /**
     * Source labels placed before each message; each label is printed exactly as stored.
     */
    public static enum Prefix {

        JS_TRACK_LOG("[JS] "),
        GOOGLE_TRACK_LOG("[GA:4.x/Play_Services6.5.78] "),
        ADOBE_TRACK_LOG("[OA:4.1.1] "),
        NL_TRACK_LOG("[Tracker] "),
        QOS_TRACKER_LOG("[QoS:2.0.4]");

        private String value;

        public String getValue() {
            return value;
        }

        Prefix(String value) {
            this.value = value;
        }
    }

    /**
     * Log the request parameters of event reporting request.
     *
     * @param params The request parameters.
     */
    public static void logEventRequestParams(List<NameValuePair> params) {
        if (params == null) {
            i(Prefix.QOS_TRACKER_LOG, "[Event] httpClient request params is null.");
        } else {
            i(Prefix.QOS_TRACKER_LOG, "[Event] /**********httpClient request params size: " + params.size() + "**********/");
            StringBuilder sb = new StringBuilder();
            // Walks the list from the end, so parameters print in reverse order: [a=1, b=2] gives
            // the lines b: 2 and then a: 1, all in one log message after the size line.
            for (int i = params.size() - 1; i >= 0; i--) {
                NameValuePair valuePair = params.get(i);
                String name = valuePair.getName();
                sb.append("\n" + name + ": " + valuePair.getValue());
            }
            i(Prefix.QOS_TRACKER_LOG, sb.toString());

        }
    }

    /**
     * Log the request parameters of http request.
     *
     * @param params The request parameters.
     */
    public static void logHttpRequestParams(List<NameValuePair> params) {
        if (params == null) {
            i(Prefix.QOS_TRACKER_LOG, "httpClient request params is null.");
        } else {
            i(Prefix.QOS_TRACKER_LOG, "/**********httpClient request params size: " + params.size() + "**********/");
            StringBuilder sb = new StringBuilder();
            for (int i = params.size() - 1; i >= 0; i--) {
                NameValuePair valuePair = params.get(i);
                String name = valuePair.getName();
                sb.append("\n" + name + ": " + valuePair.getValue());
                // Adds a unit after known parameter names, matched without regard to case:
                // playTime 30 prints as playTime: 30 s, and startupTime 120 as startupTime: 120
                // ms.
                if (name.equalsIgnoreCase("playTime")) {
                    sb.append(" s");
                } else if (name.equalsIgnoreCase("updateInterval")) {
                    sb.append(" ms");
                } else if (name.equalsIgnoreCase("streamLength")) {
                    sb.append(" s");
                } else if (name.equalsIgnoreCase("startupTime")) {
                    sb.append(" ms");
                }
            }
            i(Prefix.QOS_TRACKER_LOG, sb.toString());

        }
    }

    /**
     * Log the result of event reporting request.
     *
     * @param resp The response of event reporting request.
     */
    public static void logEventComplete(HttpResponse resp, long enterTime) {
        // resp must not be null; the status code is logged for every response.
        int statusCode = resp.getStatusLine().getStatusCode();
        StringBuilder text = new StringBuilder();
        text.append("[Event] Qos event response: ").append(statusCode);
        i(Prefix.QOS_TRACKER_LOG, text.toString());
        String entity = null;
        // The body is read whatever the status. A failure while reading only prints a stack trace
        // and leaves entity null, which then prints as null below.
        try {
            entity = EntityUtils.toString(resp.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Body and timing are logged only for status 200.
        if (statusCode == 200) {
            // The builder is reused, and setLength(0) empties it before each new line.
            text.setLength(0);
            text.append("[Event] entity : ").append(entity);
            i(Prefix.QOS_TRACKER_LOG, text.toString());
            text.setLength(0);
            // enterTime must come from SystemClock.uptimeMillis for the difference to be
            // meaningful; an enterTime of 1000 with the current uptime at 1250 logs 250 (ms).
            text.append("[Event] /-------------request: ")
                    .append(SystemClock.uptimeMillis() - enterTime)
                    .append(" (ms) Total-------------/");
            i(Prefix.QOS_TRACKER_LOG, text.toString());
        }
    }

    /**
     * Log the exception during event reporting.
     *
     * @param e The exception during event reporting.
     */
    public static void logEventException(Exception e) {
        // Only the message is logged, without the stack trace; a null message is passed on as
        // null.
        e(Prefix.QOS_TRACKER_LOG, e.getMessage());
    }
}
