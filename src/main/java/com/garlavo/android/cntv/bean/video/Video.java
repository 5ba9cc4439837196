/*
 * JSON response describing a video source: a result code and message, stream type and path, server
 * date, a trial flag, and an option block holding the server URL and a Tags group of site, app
 * type and program ids. Only trial has a setter; everything else comes from the parser.
 */
package com.garlavo.android.cntv.bean.video;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * 视频VMS信息
 */
public class Video implements CommonParser.IJSONObject {

    private String code;
    private String message;
    private String type;
    private String path;
    /**
     * serverUrl and tags are read from under option, not from the top level.
     */
    @AutoFill(path = "option")
    private String serverUrl;
    @AutoFill(path = "option")
    private Tags tags;
    private String serverDate;
    private boolean trial;

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public String getServerDate() {
        return serverDate;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Tags getTags() {
        return tags;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Non-static inner class, so each Tags instance belongs to an enclosing Video.
     */
    public class Tags {
        private String siteID;
        private String appType;
        private String progID;

        public String getSiteID() {
            return siteID;
        }

        public String getAppType() {
            return appType;
        }

        public String getProgID() {
            return progID;
        }
    }
}
