package org.slf4j.impl;

/**
 * Decides which log lines show, in place of Android's per-tag log level (see NLslfLog).
 */
public interface NLslfLogControl {

    boolean isLoggable(String tag, int level);
}
