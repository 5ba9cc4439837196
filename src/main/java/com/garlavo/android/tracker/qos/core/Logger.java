/*
 * Passes QoS tracker messages to NLTrackLogger under the QoS tracker prefix; the debug flag is
 * fixed when the logger is built.
 */
package com.garlavo.android.tracker.qos.core;

import com.garlavo.android.nltracking.js.NLTrackLogger;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The QoS tracker's logger: writes only when the config's debug flag is set.
 */
public class Logger {

    private final boolean mDebug;

    public Logger(boolean debug) {
        mDebug = debug;
    }

    public void log(String message) {
        if (mDebug) NLTrackLogger.d(NLTrackLogger.Prefix.QOS_TRACKER_LOG, message);
    }

    public void info(String message) {
        if (mDebug) NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, message);
    }

    /**
     * Request parameters go to NLTrackLogger's own parameter logging, which takes no prefix.
     */
    public void logHttpRequestParams(List<NameValuePair> params) {
        if (mDebug) NLTrackLogger.logHttpRequestParams(params);
    }
}
