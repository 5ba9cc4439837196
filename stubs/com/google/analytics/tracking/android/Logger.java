// Stand-in for Google Analytics v3 (not available here): the SDK's logger.
package com.google.analytics.tracking.android;

public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    public void setLogLevel(LogLevel level) {
    }
}
