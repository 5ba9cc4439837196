/*
 * Holds identifying and display data for one tracked media item: an id, a full-screen flag, an
 * optional user id, a castPPT JSON object, a time zone and a product id. Only the id, the flag and
 * the user id can be set through constructors. The other fields start null and are filled in by
 * setters, and each setter returns the same instance so calls can be chained.
 */
package com.garlavo.android.nltracking.bean;

import java.io.Serializable;
import java.util.TimeZone;

import org.json.JSONObject;

public class TrackMedia implements Serializable {

    private String userId;

    private String id;

    private boolean isFullScreen;

    private JSONObject castPPT;

    private TimeZone timeZone;

    private String productId;

    /**
     * Chains to the two-argument form with full-screen false, which in turn leaves userId null.
     */
    public TrackMedia(String id) {
        this(id, false);
    }

    public TrackMedia(String id, boolean isFullScreen) {
        this(id, isFullScreen, null);
    }

    /**
     * castPPT, timeZone and productId are not set here and stay null until their setters run.
     */
    public TrackMedia(String id, boolean isFullScreen, String userId) {
        this.id = id;
        this.isFullScreen = isFullScreen;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public TrackMedia setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getId() {
        return id;
    }

    public TrackMedia setId(String id) {
        this.id = id;
        return this;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public TrackMedia setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        return this;
    }

    public JSONObject getCastPPT() {
        return castPPT;
    }

    public TrackMedia setCastPPT(JSONObject castPPT) {
        this.castPPT = castPPT;
        return this;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public TrackMedia setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public TrackMedia setProductId(String productId) {
        this.productId = productId;
        return this;
    }
}
