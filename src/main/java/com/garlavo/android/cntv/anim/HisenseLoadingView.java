/*
 * Plays a 23-frame loading animation by swapping this view's background drawable on a timer, and
 * pauses and resumes it as the view leaves and rejoins a window. A private Handler owns the frame
 * counter and the running flag. A LOADING message shows the current frame, advances the counter
 * and posts itself again after the frame delay, while a RESETLOADING message only repaints the
 * frame picked by a stop. Every start stops first, so the counter is back at 0 and no older
 * LOADING message is still queued.
 */
package com.garlavo.android.cntv.anim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.R;

/**
 * loading view that plays a frame animation by switching its background
 */
@SuppressLint("HandlerLeak")
public class HisenseLoadingView extends View implements ILoadingVideo{
	
	private static final String TAG = "HisenseLoadingView";
	private int[] mAnimationDrawableResId;
	private AnimationHandle mAnimationHandler;
	private static final int ANIMATION_FRAMES = 23;
	/**
	 * Per-frame delay for the no-argument start; one full cycle takes 23 * 100 = 2300 ms.
	 */
	private static final int ANIMATION_DURATION = 100;
	/**
	 * Despite its name, this holds whether isShown() was true at the last visibility change;
	 * updateLoadingView needs it and mIsAttachedToWindow before it will start.
	 */
	private boolean mIsVisiableChanged = false;
	private boolean mIsAttachedToWindow;
	/**
	 * Set on detach if the animation was running, so the next attach restarts it.
	 */
	private boolean mResumeOnAttach = false;

	public HisenseLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	@Override
	protected void onAttachedToWindow() {
		mIsAttachedToWindow = true;
		super.onAttachedToWindow();
		if(mResumeOnAttach) {
			mResumeOnAttach = false;
			// Resumes with the delay of the last start, which stopAnimationAtFrame leaves in
			// place.
			startLoading(mAnimationHandler.mAnimationDuration);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mIsAttachedToWindow = false;
		// Must be read before stopLoading, which clears the running flag.
		mResumeOnAttach = isLoading();
		stopLoading();
		super.onDetachedFromWindow();
	}
	
	/**
	 * onVisibilityChanged only records state, so callers use this to turn that state into a start
	 * or a stop.
	 */
	public void updateLoadingView() {
		if(mIsAttachedToWindow && mIsVisiableChanged) {
			startLoading();
		}else {
			stopLoading();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// isShown() needs this view and every ancestor to be visible, so hiding a parent also
		// clears the flag.
		if(this.isShown()) {
			mIsVisiableChanged = true;
		}else {
			mIsVisiableChanged = false;
		}
	}
	
	@Override
	public void setVisibile(boolean visibile) {
		// GONE also takes the view out of layout; the frames keep their state until
		// updateLoadingView or a start or stop runs.
		this.setVisibility(visibile ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void setVideoLoadingConfiguration(Configuration configuration) {
	}
	
	@Override
	public void startLoading(int duration) {
		// restart loading from the first frame with the given duration
		 stopLoading();
		 // stopLoading has queued an immediate RESETLOADING that shows frame 0, and the first
		 // LOADING after duration ms shows frame 0 again before advancing, so frame 0 stays up for
		 // about two delays.
		 mAnimationHandler.startAnimation(duration);
	}
	
	@Override
	public void stopLoading() {
		mAnimationHandler.stopAnimationAtFrame(0);
	}
	
	public void stopLoadingAtLastFrame() {
		// Shows the last frame; the next start rewinds the counter to 0 so it begins at the
		// first frame.
		mAnimationHandler.stopAnimationAtFrame(ANIMATION_FRAMES - 1);
	}
	
	public void startLoading() {
		// using default duration
		this.startLoading(ANIMATION_DURATION);
	}
	
	public boolean isLoading() {
		return mAnimationHandler.isAnimationRunning();
	}
	
	public void resetViewSize(int width, int height) {
		// Edits the current layout params in place; setLayoutParams then makes the parent lay the
		// view out again.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}
	
	private void initComponent() {
		mAnimationHandler = new AnimationHandle();
		initAnimationDrawableResId();
		// set default background
		this.setBackgroundResource(R.drawable.fiveplus_loading_00);
	}
	
	/**
	 * init every animation frame resource id
	 */
	private void initAnimationDrawableResId() {
		// Index i holds frame i; the length must match ANIMATION_FRAMES, because
		// resetViewBackground bounds-checks against that constant.
		mAnimationDrawableResId = new int[ANIMATION_FRAMES];
		mAnimationDrawableResId[0] = R.drawable.fiveplus_loading_00;
		mAnimationDrawableResId[1] = R.drawable.fiveplus_loading_01;
		mAnimationDrawableResId[2] = R.drawable.fiveplus_loading_02;
		mAnimationDrawableResId[3] = R.drawable.fiveplus_loading_03;
		mAnimationDrawableResId[4] = R.drawable.fiveplus_loading_04;
		mAnimationDrawableResId[5] = R.drawable.fiveplus_loading_05;
		mAnimationDrawableResId[6] = R.drawable.fiveplus_loading_06;
		mAnimationDrawableResId[7] = R.drawable.fiveplus_loading_07;
		mAnimationDrawableResId[8] = R.drawable.fiveplus_loading_08;
		mAnimationDrawableResId[9] = R.drawable.fiveplus_loading_09;
		mAnimationDrawableResId[10] = R.drawable.fiveplus_loading_10;
		mAnimationDrawableResId[11] = R.drawable.fiveplus_loading_11;
		mAnimationDrawableResId[12] = R.drawable.fiveplus_loading_12;
		mAnimationDrawableResId[13] = R.drawable.fiveplus_loading_13;
		mAnimationDrawableResId[14] = R.drawable.fiveplus_loading_14;
		mAnimationDrawableResId[15] = R.drawable.fiveplus_loading_15;
		mAnimationDrawableResId[16] = R.drawable.fiveplus_loading_16;
		mAnimationDrawableResId[17] = R.drawable.fiveplus_loading_17;
		mAnimationDrawableResId[18] = R.drawable.fiveplus_loading_18;
		mAnimationDrawableResId[19] = R.drawable.fiveplus_loading_19;
		mAnimationDrawableResId[20] = R.drawable.fiveplus_loading_20;
		mAnimationDrawableResId[21] = R.drawable.fiveplus_loading_21;
		mAnimationDrawableResId[22] = R.drawable.fiveplus_loading_22;
	}

	/**
	 * Bound to the looper of the thread that built the view, so every background swap runs on that
	 * thread.
	 */
	private class AnimationHandle extends Handler{
		private static final int LOADING = 1;
		private static final int RESETLOADING = 2;
		private boolean mAnimationRunning;
		private int mAnimationDuration = 0;	//ms
		private int mAnimationFrame = 0;

		public AnimationHandle() {
			mAnimationRunning = false;
		}
		
		@Override
		public void handleMessage(Message msg) {
			/**
			 * just set and reset the background of this view,
			 */
			switch (msg.what) {
			case LOADING:
				Log.d(TAG, "HisenseLoadingView Loading...");
				// Shows the frame the counter held and then advances it; for example, at 22 it
				// shows frame 22, and the counter reaches 23, which resetViewBackground wraps to
				// 0.
				resetViewBackground(mAnimationFrame++);
				// repeat
				repeatAnimation();
				break;
			case RESETLOADING:
				Log.d(TAG, "HisenseLoadingView stop...");
				resetViewBackground(mAnimationFrame);
				break;
			default:
				break;
			}
		}
		
		public void startAnimation(int duration) {
			mAnimationRunning = true;
			mAnimationDuration = duration;
			mAnimationHandler.sendEmptyMessageDelayed(LOADING, mAnimationDuration);
		}
		
		public void stopAnimationAtFrame(int frame) {
			mAnimationFrame = frame;
			mAnimationRunning = false;
			// Removing the pending LOADING breaks the self-reposting chain, and RESETLOADING then
			// repaints the chosen frame at once.
			if(hasMessages(LOADING)) {
				mAnimationHandler.removeMessages(LOADING);
			}
			mAnimationHandler.sendEmptyMessage(RESETLOADING);
		}
		
		public boolean isAnimationRunning() {
			return mAnimationRunning;
		}
		
		private void repeatAnimation() {
			mAnimationHandler.sendEmptyMessageDelayed(LOADING, mAnimationDuration);
		}
		
		private void resetViewBackground(int loadingCount) {
			// A count outside 0..22 leaves the background unchanged.
			if(loadingCount >= 0 && loadingCount <= ANIMATION_FRAMES - 1) {
				setBackgroundResource(mAnimationDrawableResId[loadingCount]);
			}
			if(mAnimationFrame >= ANIMATION_FRAMES) {
				mAnimationFrame = 0;
			}
		}
	}
}
