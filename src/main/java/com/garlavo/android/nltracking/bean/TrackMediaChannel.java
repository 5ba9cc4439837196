/*
 * Adds a channel name to the tracked media data. Each shorter constructor fills its missing
 * arguments with false or null and chains down to the four-argument one, which hands id, flag and
 * user id to the parent.
 */
package com.garlavo.android.nltracking.bean;

import java.io.Serializable;

public class TrackMediaChannel extends TrackMedia implements Serializable {

    private String name;

    public TrackMediaChannel(String id) {
        this(id, false);
    }

    public TrackMediaChannel(String id, boolean isFullScreen) {
        this(id, isFullScreen, null);
    }

    public TrackMediaChannel(String id, boolean isFullScreen, String name) {
        this(id, isFullScreen, name, null);
    }

    public TrackMediaChannel(String id, boolean isFullScreen, String name, String userId) {
        super(id, isFullScreen, userId);
        this.name = name;
    }

    public TrackMediaChannel setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }
}
