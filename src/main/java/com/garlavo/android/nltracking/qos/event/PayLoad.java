/*
 * Serializable carrier that groups a CommonHeader, a timestamp, an update-interval flag, an
 * AppRecord and a duration, plus the SendType names that tag each kind of message. Unlike
 * AppRecord, every setter stores its argument as given, null included.
 */
package com.garlavo.android.nltracking.qos.event;

import java.io.Serializable;

public class PayLoad implements Serializable {
    /**
     * Each constant's value string matches its own name, so getValue() returns the same text as
     * name().
     */
    public enum SendType {
        APP_HB("APP_HB"),
        APP_STOP("APP_STOP"),
        APP_EVENT("APP_EVENT"),
        APP_INSTALLATION("APP_INSTALLATION"),
        APP_PAGE_VIEW("APP_PAGE_VIEW"),
        APP_CRASH("APP_CRASH"),
        APP_ENTER_PAGE("APP_ENTER_PAGE");

        private String value;

        SendType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    };

    private CommonHeader commonHeader;

    private long timestamp;

    private boolean updateInterval;

    /**
     * Only the reference is stored, so later changes to the AppRecord show up in this payload.
     */
    private AppRecord appRecord;

    private Number duration;

    public CommonHeader getCommonHeader() {
        return this.commonHeader;
    }

    public void setCommonHeader(CommonHeader commonHeader) {
        this.commonHeader = commonHeader;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isUpdateInterval() {
        return this.updateInterval;
    }

    public void setUpdateInterval(boolean updateInterval) {
        this.updateInterval = updateInterval;
    }

    public AppRecord getAppRecord() {
        return appRecord;
    }

    public void setAppRecord(AppRecord appRecord) {
        this.appRecord = appRecord;
    }

    public Number getDuration() {
        return duration;
    }

    public void setDuration(Number duration) {
        this.duration = duration;
    }
}
