package com.garlavo.android.cntv.anim;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * a customized rotate animation, when set animation in here, we do not need to
 * set animation in xml and we can adjust the parameter by code
 * 
 */
public class CntvRotateAnimation extends Animation implements Animation.AnimationListener {

	/**
	 * Zero means "not set"; initialize then uses DEFAULT_DURATION. The value is read only in
	 * initialize, so set it before the animation starts.
	 */
	private int mDuration = 0;
	private static final int DEFAULT_DURATION = 2000;
	private boolean mIsClockWise = false;
	private Float mCenterX = null;
	private Float mCenterY = null;
	private float mCurrentRotate;
	private float mLastRotate;

	public CntvRotateAnimation() {
		this(null, null);
	}
	
	public CntvRotateAnimation(Float centerX, Float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Only a null center falls back to the view's middle, e.g. 80.0 for a 160 px width. A
		// center passed in or set later is kept.
		if(mCenterX == null) {
			// default by center
			mCenterX = (float)width/2;
		}
		if(mCenterY == null) {
			// default by center
			mCenterY = (float)height/2;
		}
		setFillAfter(false);
		// The animation is its own listener because onAnimationRepeat drives the direction swap.
		// Replacing the listener freezes it in one direction.
		setAnimationListener(this);
		setRepeatMode(RESTART);
		setRepeatCount(INFINITE);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setDuration(mDuration == 0? DEFAULT_DURATION: mDuration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		if(!mIsClockWise) {
			// Counter-clockwise sweeps 2.5 turns per cycle (900 degrees at interpolatedTime 1),
			// clockwise 1.5 turns (540). Each pair of cycles therefore nets one turn backwards.
			mCurrentRotate = mLastRotate - 360 * interpolatedTime * 2.5f;
		}else {
			mCurrentRotate = mLastRotate + 360 * interpolatedTime * 1.5f;
		}
		matrix.setRotate(mCurrentRotate);
		// setRotate followed by preTranslate and postTranslate rotates about (mCenterX, mCenterY)
		// instead of the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);	//center
		matrix.postTranslate(mCenterX, mCenterY);	//move back
		
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// change direction
		mIsClockWise = !mIsClockWise;
		// keep the last rotation, so the rotate can be continuous
		mLastRotate = mCurrentRotate;
	}

	public void setCenterViewLocation(float centerX, float centerY) {
		this.mCenterX = centerX;
		this.mCenterY = centerY;
	}
	
	public void setAnimationDuration(int duration) {
		mDuration = duration;
	}
}
