package com.zaltatia.playerinterface;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's GL surface. MDGPlayer decodes the video and draws it here in the chosen stereo
 * mode. The stereo controller, a FrameLayout from another package reached by reflection as in
 * MoviePlayerGLActivity, drives that player and is anchored to this view.
 */
public class GLVideoView extends GLSurfaceView {
	// Real screen size in landscape, set by MoviePlayerGLActivity on configuration changes.
	public static int mScreenWidth;
	public static int mScreenHeight;
	private final MDGPlayer mPlayer = new MDGPlayer();
	private FrameLayout mController;

	public GLVideoView(Context context) {
		super(context);
		setRenderer(mPlayer);
	}

	/** controller may be null when it could not be created; playback then runs without it. */
	public void setStereoController(FrameLayout controller) {
		mController = controller;
		callController("setMediaPlayer", StereoPlayerControl.class, mPlayer);
		callController("setAnchorView", View.class, this);
	}

	public void setOnCompletionListener(MDGPlayer.OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(listener);
	}

	public void setOnPreparedListener(MDGPlayer.OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(listener);
	}

	public void setPlayerCoreEventListener(MDGPlayer.PlayerCoreEventListener listener) {
		mPlayer.setPlayerCoreEventListener(listener);
	}

	public void setOnBufferedUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mPlayer.setOnBufferingUpdateListener(listener);
	}

	/** Opens the video; it starts once prepared unless pause is called first. */
	public void setVideoPath(String path, Utils.VideoMode videoMode, Utils.PlayMode playMode, int streamType) {
		mPlayer.setVideoMode(videoMode);
		mPlayer.setPlayMode(playMode);
		mPlayer.open(path, streamType);
	}

	public void correctionDistortion(float x, float y) {
		mPlayer.correctionDistortion(x, y);
	}

	/** Places the left (isLeft true) or right eye view at x, y with the given size. */
	public void rePoistionVR(float x, float y, float width, float height, boolean isLeft) {
		mPlayer.rePoistionVR(x, y, width, height, isLeft);
	}

	public void seekTo(int position) {
		mPlayer.seekTo(position);
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stopPlayback() {
		mPlayer.release();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public boolean isPlayRelease() {
		return mPlayer.isReleased();
	}

	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public void toggleMediaControlsVisiblity() {
		boolean showing = Boolean.TRUE.equals(callController("isShowing", null, null));
		callController(showing ? "hide" : "show", null, null);
	}

	private Object callController(String name, Class<?> type, Object arg) {
		if (mController == null) {
			return null;
		}
		try {
			return type == null ? mController.getClass().getMethod(name).invoke(mController)
					: mController.getClass().getMethod(name, type).invoke(mController, arg);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
