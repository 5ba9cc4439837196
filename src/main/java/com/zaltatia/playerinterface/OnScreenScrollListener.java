package com.zaltatia.playerinterface;

import android.view.MotionEvent;

/** Handles scroll gestures on the player screen; returns true when the scroll was used. */
public interface OnScreenScrollListener {
	boolean onScreenScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

	/** Whether this device has a 3D panel. */
	boolean is3DPhone();
}
