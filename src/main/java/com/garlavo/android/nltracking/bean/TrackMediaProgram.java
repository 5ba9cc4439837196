/*
 * Adds a program name to the tracked media data. Its constructors chain down to the four-argument
 * form, filling missing arguments with false or null, the same way the channel variant does.
 */
package com.garlavo.android.nltracking.bean;

import java.io.Serializable;

public class TrackMediaProgram extends TrackMedia implements Serializable {

    private String name;

    public TrackMediaProgram(String id) {
        this(id, false);
    }

    public TrackMediaProgram(String id, boolean isFullScreen) {
        this(id, isFullScreen, null);
    }

    public TrackMediaProgram(String id, boolean isFullScreen, String name) {
        this(id, isFullScreen, name, null);
    }

    public TrackMediaProgram(String id, boolean isFullScreen, String name, String userId) {
        super(id, isFullScreen, userId);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns nothing, so unlike the other setters in these beans it cannot be chained.
     */
    public void setName(String name) {
        this.name = name;
    }
}
