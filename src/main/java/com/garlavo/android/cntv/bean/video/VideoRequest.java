/*
 * Wraps a media request around an IDetails object. It exposes that object's video description,
 * type, EDL path and ids, plus a camera info and a track id that the caller sets. Most getters
 * return null or false when no details object is set, but getVideoType and getEdlPath expect one.
 */
package com.garlavo.android.cntv.bean.video;

import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.media.control.MediaRequest;

import java.io.Serializable;

public class VideoRequest extends MediaRequest implements
		Serializable {
    private static final long serialVersionUID = -6965232473049001854L;

	private IDetails object;
	private String cameraInfo;
	private String trackId;

	public VideoRequest(IDetails object) {
		this.object = object;
	}

	/**
	 * Starts from the data source inherited from MediaRequest. When details are set, it replaces
	 * that with a description built from the current camera info, so setCameraInfo must be called
	 * first to affect the result.
	 */
	public String getVideoDescription() {
		String videoDescription = super
				.getDataSource();
		IDetails object = this.object;
		if (object != null)
			videoDescription = object.createVideoDescription(cameraInfo);
		return videoDescription;
	}

	public int getVideoType() {
		return object.getVideoType();
	}

	public boolean isFree() {
		return object != null ? object.isFree() : false;
	}

	public String getCameraInfo() {
		return cameraInfo;
	}

	public void setCameraInfo(String cameraInfo) {
		this.cameraInfo = cameraInfo;
	}

	public String getEdlPath() {
		return object.getEdlPath();
	}

	public String getId() {
		return object != null ? object.getProgramId() : null;
	}

	public String getLeagueId() {
		return object != null ? object.getLeagueId() : null;
	}

	public String getPlayerId() {
		return object != null ? object.getPlayerId() : null;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public IDetails getObject() {
		return object;
	}

	public void setObject(IDetails object) {
		this.object = object;
	}
}
