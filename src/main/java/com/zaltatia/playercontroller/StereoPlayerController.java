/*
 * A playback control overlay for a MoviePlayerGLActivity, drawn in its own panel window on top of
 * an anchor view. Touches on that window go through a GestureDetector: horizontal scrolls seek,
 * vertical scrolls on the right half change window brightness and on the left half change music
 * volume, and taps hide the overlay. Buttons, the seek bar, the depth bar and media keys drive the
 * StereoPlayerControl, and the mode chooser switches between flat, interleaved 3D and VR output.
 * mHandler's delayed messages handle auto-hide, the once-per-second progress refresh and hiding
 * the side indicator. The expected call order is: construct, then setAnchorView to build the
 * views, then setMediaPlayer, then show and hide. Headset plug and connectivity broadcasts arrive
 * through onReceive.
 */
package com.zaltatia.playercontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.entertainmentcenter.nativeclasses.panelControl;
import com.zaltatia.playerinterface.Config;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;
import com.zaltatia.playerinterface.OnCheckNetworkListener;
import com.zaltatia.playerinterface.OnHeadsetPlugListener;
import com.zaltatia.playerinterface.OnSavePosListener;
import com.zaltatia.playerinterface.OnScreenScrollListener;
import com.zaltatia.playerinterface.StereoPlayerControl;
import com.zaltatia.playerinterface.Utils;
import com.calbelio.R;
import com.calbelio.widget.AwesomeSeekBar;
import com.calbelio.widget.LevelBar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;

/**
 * The constructor casts the Context to MoviePlayerGLActivity and looks up the side indicator views
 * in that activity's layout, so no other Context type works.
 */
public class StereoPlayerController extends FrameLayout implements OnScreenScrollListener, OnCheckNetworkListener, OnSavePosListener, OnHeadsetPlugListener {
	public static final String TAG = "StereoPlayerController";
	/**
	 * Created once by initFloatingWindowLayout. Its width and position are recomputed by
	 * updateFloatingWindowLayout before every addView or updateViewLayout of mDecor.
	 */
	private WindowManager.LayoutParams mDecorLayoutParams;

	private GestureDetector mGestureDetector = null;
	private String mTitle = "";// 视频标题，默认为""
	private boolean ifMyPhone = true;//默认为自己机器
	public static boolean iftips = true;//弹出框，默认是显示的
	private boolean isPlayEnd;//视频是否播完 
	private boolean isStoppedByNet;

	/**
	 * Gesture accumulators in pixels. The X value gathers horizontal scroll deltas until a seek
	 * step fires, and the Y value does the same for brightness and volume steps; a scroll in one
	 * direction resets the other.
	 */
	private float mGestureDistanceX = 0;
	private float mGestureDistanceY = 0;

	/** 屏幕亮度相关*/
	private Window mWindowforBrightnessWindow;//获取当前activity的window，用于设置亮度
	/** 声音相关	*/
	private AudioManager mAudioManager = null;
	// 音量最大值
	private int max = 15;
	private int maxVolume = 15;
	// 当前声音
	private int currentVolume;

	private LinearLayout mHeadView;
	//侧边的进度条
	private LinearLayout mSlideContainer;
	private ImageView mSlideImageView;
	private SeekBar mSlideSeekbar;
	private TextView mSlideTextView;

	/**
	 * 新UI相关
	 */
	private ImageView mBackButton;//回退按钮
	/**
	 * Each of these buttons carries a numeric string tag, which videoModeListener parses as the
	 * target mode: 0 is 3D, 1 is VR and 2 is flat.
	 */
	private ImageView videodd,videoddd,videovr;//点击切换视频的平面立体vr模式按钮
	private LinearLayout videoModeChoose;//切换图片的条线性布局，包括切换的三个按钮
	public DialogNetTips netTips;

	private View mRoot;
	private LevelBar mDepthController;
	private ImageButton mPauseButton;
	private ImageButton mPlayModeButton;
	private TextView mTitleView;
	private AwesomeSeekBar mSeekBar;
	private TextView mEndTime, mCurrentTime;
	private boolean mShowing;
	private boolean mDragging;
	private StereoPlayerControl mPlayer;
	/**
	 * The delay in milliseconds before a FADE_OUT message hides the overlay.
	 */
	private static final int DEFAULT_TIME_OUT = 3000;
	private Context mContext;
	private WindowManager mWindowManager;
	private Window mWindow;
	private View mDecor;
	private View mAnchor;
	/**
	 * Message codes handled by mHandler. HIDE_SLIDE_VIEW hides the activity's
	 * brightness/volume/seek indicator.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int CHANGEPLAY_MODEICON = 4;
	// 显示亮度或者声音进度框的hide
	private static final int HIDE_SLIDE_VIEW = 6;
	/**
	 * Video length in milliseconds. onScreenScroll fills it lazily from the player while it is
	 * still 0 or negative.
	 */
	private long mDuration;
	/**
	 * The last level chosen on the depth bar. updatePausePlay and showDepthController push it back
	 * to the player only when it is above 0.
	 */
	private int mDepthLevel;
	/**
	 * Shared by stringForTime, which clears the builder on each call so formatted times do not
	 * pile up.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	//播放模式
	private Utils.PlayMode mPlayMode = Utils.PlayMode.FLAT;

	/**
	 * Milliseconds moved per horizontal seek step. It is computed on a horizontal scroll whenever
	 * it is still below 1000.
	 */
	private int mSeekOffset;
	public static final int WDTH = 1920;
	public static final int HDTH = 1080;
	private int firstNetChange = 0;
	/**
	 * Picture part of a remote video path, taken from after the last comma in getVideoPath.
	 */
	private String currentPicUrl;

	/**
	 * Builds the separate window first, then binds the activity's side indicator views, reads
	 * volume and 2D brightness, and registers this controller as the activity's scroll, network,
	 * save-position and headset listener.
	 */
	public StereoPlayerController(Context context) {
		super(context);

		mContext = context;

		initFloatingWindowLayout();
		initFloatingWindow();
		//try to open 3d display device
		panelControl.OpenDevice();
		mSlideContainer = (LinearLayout) ((MoviePlayerGLActivity) mContext).findViewById(R.id.slide_container);
		mSlideImageView = (ImageView) ((MoviePlayerGLActivity) mContext).findViewById(R.id.soundview);
		mSlideSeekbar = (SeekBar) ((MoviePlayerGLActivity) mContext).findViewById(R.id.sound_progress);
		mSlideTextView = (TextView) ((MoviePlayerGLActivity) mContext).findViewById(R.id.soundtext);
		//获取当前activity的window，用于设置亮度
		mWindowforBrightnessWindow = ((MoviePlayerGLActivity) mContext).getWindow();
		initAudioVolumn();
		//初始化2D屏幕亮度
		initBrightnessFor2D();
		// Fed by mTouchListener on the decor view. A single tap consumes the event only when it
		// hides a visible overlay. Scrolls are forwarded only once the player has finished loading
		// and is prepared.
		mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				boolean ba = false;
				if (mShowing) {
					hide();
					ba = true;
				}
				return ba;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!Config.gIsLoading && Config.gIsPrepared) {
					boolean ba = onScreenScroll(e1, e2, distanceX, distanceY);
					if (ba) {
						return true;
					}
				}
				return false;
			}
		});
		((MoviePlayerGLActivity) mContext).setOnScreenScrollListener(this);
		((MoviePlayerGLActivity) mContext).setOnCheckNetworkListener(this);
		((MoviePlayerGLActivity) mContext).setOnSavePosListener(this);
		((MoviePlayerGLActivity) mContext).setOnHeadsetPlugListener(this);
	}

	/**
	 * Reads the music stream's current and maximum volume. It resets maxVolume to the full
	 * maximum, so any headset reduction must be applied after calling it.
	 */
	public void initAudioVolumn(){
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// 当前音量与最大音量
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The limit comes from the music stream's maximum, the same stream the volume is read and
		// set on. max keeps the unreduced value, so setVolume can tell when a headset
		// has lowered maxVolume.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		max = maxVolume;
	}


	@Override
	public void onFinishInflate() {
		// Controller views are bound here only if makeControllerView has already created mRoot;
		// otherwise binding waits for setAnchorView.
		if (mRoot != null)
			initControllerView(mRoot);
		super.onFinishInflate();
	}
	//获取播放模式
	public void notifyPlayerMode(Utils.VideoMode videoMod, Utils.PlayMode pm) {
		
		mPlayMode = pm;
	}
	/**
	 * Creates a standalone Window through reflection: PhoneWindow on API 23 and above,
	 * PolicyManager.makeNewWindow below that. It attaches the window to the WindowManager and
	 * makes this view its content, so the controls can be added and removed independently of the
	 * activity window.
	 */
	private void initFloatingWindow() {
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		//通过反射创建一个独立的window，用于显示控制栏
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Class<?> clazz = Class.forName("com.android.internal.policy.PhoneWindow");
				Constructor constructor =clazz.getConstructor(Context.class);
		        mWindow = (Window) constructor.newInstance(mContext);
			}else{
				Class<?> clazz = Class.forName("com.android.internal.policy.PolicyManager");
				Method makeWindow = clazz.getMethod("makeNewWindow", Context.class);
				mWindow = (Window) makeWindow.invoke(clazz, mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mWindow.setWindowManager(mWindowManager, null, null);
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mDecor = mWindow.getDecorView();
		// Touches on the controller window reach the same GestureDetector that handles screen
		// scrolls.
		mDecor.setOnTouchListener(mTouchListener);
		mWindow.setContentView(this);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
		mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// While the media controller is up, the volume control keys should
		// affect the media stream type
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	/**
	 * Panel window parameters. FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the
	 * windows behind it, and the translucent format combined with the transparent background keeps
	 * the video visible. The width and y position are filled in later from the anchor.
	 */
	private void initFloatingWindowLayout() {
		mDecorLayoutParams = new WindowManager.LayoutParams();
		WindowManager.LayoutParams p = mDecorLayoutParams;
		p.gravity = Gravity.TOP | Gravity.LEFT;
		p.height = LayoutParams.MATCH_PARENT;
		p.x = 0;
		p.format = PixelFormat.TRANSLUCENT;
		p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		p.flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
		p.token = null;
		p.windowAnimations = 0;
	}

	/**
	 * Makes the panel as wide as the anchor and aligns its bottom edge with the anchor's bottom,
	 * because the centering term is zero when the widths match. Example: an anchor at screen
	 * (0,100) sized 1920x1080 and a decor measured 200 px high give x = 0 and y = 100 + 1080 - 200
	 * = 980. mAnchor must be set.
	 */
	private void updateFloatingWindowLayout() {
		int[] anchorPos = new int[2];
		mAnchor.getLocationOnScreen(anchorPos);
		mDecor.measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(mAnchor.getHeight(), MeasureSpec.AT_MOST));
		WindowManager.LayoutParams p = mDecorLayoutParams;
		p.width = mAnchor.getWidth();
		p.x = anchorPos[0] + (mAnchor.getWidth() - p.width) / 2;
		p.y = anchorPos[1] + mAnchor.getHeight() - mDecor.getMeasuredHeight();
	}

	// This is an OnLayoutChangeListener, so if the anchor is resized or moved,
	// update the position and size of the controller.
	private OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			updateFloatingWindowLayout();
			// updateViewLayout is only valid while mDecor is attached, which is what mShowing
			// tracks.
			if (mShowing) {
				mWindowManager.updateViewLayout(mDecor, mDecorLayoutParams);
			}
		}
		
	};

	private OnTouchListener mTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * GestureDetector reports distances as previous minus current position, so a negative
	 * distanceX means the finger moved right (forward seek) and a positive distanceY means it
	 * moved up (increase). Equal X and Y distances do nothing. Returns true when the gesture was
	 * used.
	 */
	@Override
	public boolean onScreenScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean ret = false;
		float scrollUnit = 10f;// 移动单位
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			// Without a known positive duration, horizontal scrolling is not handled and the event
			// is left unconsumed.
			if (mDuration <= 0) {
				if (mPlayer != null) {
					mDuration = mPlayer.getDuration();
				}
				if (mDuration <= 0) {
					return false;
				}
			}
			mGestureDistanceY = 0;
			if (mGestureDistanceX == 0) {
				mGestureDistanceX = distanceX;
			}

			int minute = (int) (mDuration / 1000 / 60);
			if (mSeekOffset < 1000) {
				// 根据屏幕宽度计算每次拖动的跨距
				DisplayMetrics dm = new DisplayMetrics();
				((MoviePlayerGLActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Videos longer than 5 minutes step by duration/5 divided by a tenth of the screen
                // width. For example, 60 minutes is 3,600,000 ms; on a 1920 px screen that gives
                // 3,600,000 / 5 / 192 = 3750 ms per step. Shorter videos step by 1000 ms.
                mSeekOffset = minute > 5 ? (int) (mDuration / 5 / (dm.widthPixels / 10)) : 1000;
				Log.d(TAG, "mSeekOffset =" + mSeekOffset);
			}
			// The first 10 px of horizontal movement only accumulate. After that the accumulator
			// is not cleared, so every further horizontal event in the same direction run seeks
			// one step until a vertical event resets it.
			if (Math.abs(mGestureDistanceX) > 10.0) {
				if (distanceX < 0) {
					touchSeek(mSeekOffset);
					mSlideImageView.setImageResource(R.drawable.play_forward);
				} else if (distanceX > 0) {
					touchSeek(-mSeekOffset);
					mSlideImageView.setImageResource(R.drawable.play_back);
				}
				int pos = mPlayer.getCurrentPosition();
				int duration = mPlayer.getDuration();
				String sb = stringForTime(pos) + " / " + stringForTime(duration);
				mSlideSeekbar.setMax(duration);
				mSlideSeekbar.setProgress(pos);
				mSlideTextView.setText(sb);
				mSlideContainer.setVisibility(View.VISIBLE);
				// The pending hide is replaced rather than stacked, so the indicator disappears 1
				// s after the last step.
				Message msg = mHandler.obtainMessage(HIDE_SLIDE_VIEW);
				mHandler.removeMessages(HIDE_SLIDE_VIEW);
				mHandler.sendMessageDelayed(msg, 1000);
			} else {
				mGestureDistanceX += distanceX;
			}
			ret = true;
		} else if (Math.abs(distanceX) < Math.abs(distanceY)) {
			mGestureDistanceX = 0;
			DisplayMetrics dm = new DisplayMetrics();
			((MoviePlayerGLActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Vertical gestures that start within 10 px of the top are ignored and return false.
			if (e1.getY() > scrollUnit * 1) {
				if (e2.getX() > dm.widthPixels / 2) {
					if (mGestureDistanceY == 0) {
						mGestureDistanceY = distanceY;
					}
					// Brightness changes by 10/255 per step once more than 10 px has accumulated,
					// and the accumulator is cleared after each step.
					if (distanceY > 0 && Math.abs(mGestureDistanceY) > scrollUnit) {
						mGestureDistanceY = 0;
						setBrightness(scrollUnit, true);
					} else if (distanceY < 0 && Math.abs(mGestureDistanceY) > scrollUnit) {
						mGestureDistanceY = 0;
						setBrightness(-scrollUnit, true);
					} else {
						mGestureDistanceY += distanceY;
					}
				} else {// 音量区域
					if (mGestureDistanceY == 0) {
						mGestureDistanceY = distanceY;
					}
					// Volume changes one stream step at a time. The pixel threshold is max, the
					// stream's maximum volume, so a 15-step stream needs more than 15 px per step.
					if (distanceY > 0 && Math.abs(mGestureDistanceY) > max) {
						mGestureDistanceY = 0;
						setVolume(1);
					} else if (distanceY < 0 && Math.abs(mGestureDistanceY) > max) {
						mGestureDistanceY = 0;
						setVolume(-1);
					} else {
						mGestureDistanceY += distanceY;
					}
				}
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Moves by offset milliseconds from the current position and clamps to [0, duration]. Example:
	 * at 5000 ms with offset -7000 the result is 0. The time label is updated right away instead
	 * of waiting for the next SHOW_PROGRESS tick.
	 */
	public synchronized void touchSeek(int offset) {
		if (mPlayer != null) {
			int position = mPlayer.getCurrentPosition();
			long duration = mPlayer.getDuration();
			long newPosition = position + offset;
			if (newPosition < 0) {
				newPosition = 0;
			} else if (newPosition > duration) {
				newPosition = duration;
			}
			Log.d(TAG, "touchSeek position =" + position + ", duration =" + duration + ", newPosition =" + newPosition
					+ ", offset =" + offset);
			mPlayer.seekTo((int) newPosition);
			if (mCurrentTime != null) {
				mCurrentTime.setText(stringForTime((int) newPosition));
			}
		}
	}

	/**
	 * Window brightness remembered per mode on the 0–1 scale. The 2D value is replaced by the
	 * system setting in initBrightnessFor2D; the 3D value starts at full brightness.
	 */
	private float m2DScreenBrightness = 0f;
	private float m3DScreenBrightness = 1f;
	
	/**
	 * INTERLEAVE uses the 3D value; FLAT and VR both use the 2D value.
	 */
	public void switchBrightness(){
		//切换屏幕亮度
		WindowManager.LayoutParams lp = mWindowforBrightnessWindow.getAttributes();
		if(mPlayMode == Utils.PlayMode.INTERLEAVE){
			lp.screenBrightness = m3DScreenBrightness;
		}else {
			lp.screenBrightness = m2DScreenBrightness;
		}
		mWindowforBrightnessWindow.setAttributes(lp);
	}

	/**
	 * Converts the 0–255 system setting to the 0–1 window scale, so 128 becomes about 0.502. If
	 * reading the setting throws, the value stays 0.
	 */
	private void initBrightnessFor2D(){			
		//读取系统亮度作为2D屏幕亮度
		int nowBrightnessValue = 0;
		try {
			nowBrightnessValue = Settings.System.getInt(
					mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m2DScreenBrightness = nowBrightnessValue/255.0f;
		Log.d(TAG, "m2DScreenBrightness =" + m2DScreenBrightness);
	}	

	/**
	 * brightness is given in 0–255 units and added to the window's current value, then clamped to
	 * [0,1]. Example: 0.5 + 10/255 is about 0.539, shown as 53. The result is stored in the slot
	 * for the current mode, so switching modes later restores it. isShow controls only the side
	 * indicator.
	 */
	public void setBrightness(float brightness, boolean isShow) {
		WindowManager.LayoutParams lp = mWindowforBrightnessWindow.getAttributes();
		lp.screenBrightness += brightness / 255.0f;
		Log.d(TAG, "screenBrightness =" + lp.screenBrightness);
		if (lp.screenBrightness > 1) {
			lp.screenBrightness = 1;
		} else if (lp.screenBrightness < 0) {
			lp.screenBrightness = 0;
		}
		Log.d(TAG, "screenBrightness =" + lp.screenBrightness);
		if(mPlayMode == Utils.PlayMode.INTERLEAVE){
			m3DScreenBrightness = lp.screenBrightness;
		}else {
			m2DScreenBrightness = lp.screenBrightness;
		}

		int brightnessIn100 = (int)(lp.screenBrightness*100);
		mSlideImageView.setImageResource(R.drawable.brightness);
		mSlideSeekbar.setMax(100);
		mSlideSeekbar.setProgress(brightnessIn100);
		mSlideTextView.setText(String.valueOf(brightnessIn100));
		mWindowforBrightnessWindow.setAttributes(lp);
		if (isShow) {
			mSlideContainer.setVisibility(View.VISIBLE);
			Message msg = mHandler.obtainMessage(HIDE_SLIDE_VIEW);
			mHandler.removeMessages(HIDE_SLIDE_VIEW);
			mHandler.sendMessageDelayed(msg, 1000);
		}
	}

	public void setVolume(int volume) {
		// The stream volume is read fresh each time, so changes made with the hardware keys are
		// not lost.
		currentVolume =  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolume += volume;
		if (currentVolume > maxVolume) {
			currentVolume = maxVolume;
		}
		if(currentVolume < 0){
			currentVolume = 0;
		}
		// Percent per volume step, rounded up to two decimals. With max 15 it is ceil(666.67)/100
		// = 6.67, so volume 7 shows 46.
		double scale = Math.ceil((((float) 100 / (max + 0f)) * 100)) / 100;
		// When a headset has lowered maxVolume, the scale uses max - 3. With max 15, 100/12 gives
		// 8.34, so the lowered top of 12 shows 100 after the cap.
		if(maxVolume<max){
			scale = Math.ceil((((float) 100 / (max - 3f)) * 100)) / 100;
		}
		int progress = (int) (currentVolume * scale);
		int progressIn100 = progress>100?100:progress;
		if(progressIn100<=0){
			mSlideImageView.setImageResource(R.drawable.soundzero);
		}else {
			mSlideImageView.setImageResource(R.drawable.sound);
		}			  
		mSlideSeekbar.setMax(100);
		mSlideSeekbar.setProgress(progressIn100);
		mSlideTextView.setText(String.valueOf(progressIn100));
		mSlideContainer.setVisibility(View.VISIBLE);

		Log.i("way", "currentVolume="+currentVolume);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		// The volume is read back so currentVolume holds the level the stream actually reports.
		currentVolume =  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i("way", "currentVolume="+currentVolume);
		Message msg = mHandler.obtainMessage(HIDE_SLIDE_VIEW);
		mHandler.removeMessages(HIDE_SLIDE_VIEW);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * updatePausePlay returns early until the controller views exist.
	 */
	public void setMediaPlayer(StereoPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * Set the view that acts as the anchor for the control view. This can for
	 * example be a VideoView, or your Activity's main view.
	 * 
	 * @param view
	 *            The view to which to anchor the controller when it is visible.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setAnchorView(View view) {
		// Moves the layout listener from the previous anchor to the new one. The child views are
		// then inflated and bound again on every call. show and hide do nothing while no anchor is
		// set.
		if (mAnchor != null) {
			mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
		}
		mAnchor = view;
		if (mAnchor != null) {
			mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);
		}

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// mRoot marks that the views exist; updatePausePlay and onFinishInflate check it.
		mRoot = inflate.inflate(R.layout.player_controller_yunshi, null);
		initControllerView(mRoot);
		return mRoot;
	}

	/**
	 * mode uses the same numbering as the play-mode button's drawable level and the chooser tags:
	 * 0 is interleaved 3D, 1 is VR and 2 is flat. The level is set first so the chooser reflects
	 * the new mode. The final switchBrightness restores the brightness stored for the new mode.
	 */
	private void doSwithPlayMode(int mode) {

		mPlayModeButton.getDrawable().setLevel(mode);

		if (mode == 2) {
			MoviePlayerGLActivity.isManualPlay3DVideo = false;
			MoviePlayerGLActivity.bIsInVRMode = false;
			mPlayMode = Utils.PlayMode.FLAT;
            hideDepthController();
            //告诉播放器当前是二维模式
            mPlayer.setPlayMode(mPlayMode);

			mPlayer.setVideoMode(Utils.VideoMode.SIDE_BY_SIDE);

			panelControl.Close3dPanel(0);

		}else if(mode == 1){
			setUIForVR();
		} else if (mode == 0) {
			MoviePlayerGLActivity.isManualPlay3DVideo = true;
			mPlayMode = Utils.PlayMode.INTERLEAVE;
			MoviePlayerGLActivity.bIsInVRMode = false;
			// The depth bar is shown only on devices that is3DPhone recognises.
			if(is3DPhone()) {
                mDepthController.setVisibility(View.VISIBLE);
            }
			//告诉播放器当前是三维模式
			mPlayer.setPlayMode(mPlayMode);

			mPlayer.setVideoMode(Utils.VideoMode.SIDE_BY_SIDE);

			panelControl.OpenDevice();
			panelControl.Open3dPanel(0);

		}
		//切换屏幕亮度
		switchBrightness();
	}

	/**
	 * Computes the left-eye and right-eye viewports in landscape pixels, using the longer display
	 * side as the width, and places them symmetrically around the center.
	 */
	private void setUIForVR() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width2 = wm.getDefaultDisplay().getWidth();
        int height2 = wm.getDefaultDisplay().getHeight();
        int width = Math.max(width2, height2);
        int height = Math.min(width2, height2);
        float w = width * 640 / 1920;
        float h = height * 320 / 1080;
        float jiange = width * 60 / 1920;
        // 左右两个画面的尺寸和间隔
        if (width / 2 - 640 < 0) {
            w = width / 2;
            h = width / 4;
            jiange = 0;
        } else if (width / 2 - 640 >= 60) {
            w = 640f;
            h = 320f;
            jiange = 60f;
        } else if (width / 2 - 640 >= 0) {
            w = 640f;
            h = 320f;
            jiange = width / 2 - w;
        }
        // On 1920x1080 the left rectangle starts at x = 960 - 60 - 640 = 260 and y = (1080 -
        // 320)/2 = 380. The right one starts at 1920 - 260 - 640 = 1020, which is 60 px past the
        // center.
        float mXStartL = width / 2 - jiange - w;
        float mYStartL = (height - h) / 2;
        float mWidthL = 0 + w;
        float mHeightL = 0 + h;
        float mXStartR = width - mXStartL - w;
        float mYStartR = mYStartL;
        float mWidthR = mWidthL;
        float mHeightR = mHeightL;

		MoviePlayerGLActivity.isManualPlay3DVideo = false;
		mPlayMode = Utils.PlayMode.VR;
		MoviePlayerGLActivity.bIsInVRMode = true;  
        hideDepthController();
		// Because VR is not INTERLEAVE, this raise of 100/255 is stored in the 2D brightness slot.
		setBrightness(100, false);
        mPlayer.setPlayMode(mPlayMode);

		mPlayer.rePoistionVR(mXStartL, mYStartL, mWidthL, mHeightL, true);
        mPlayer.rePoistionVR(mXStartR, mYStartR, mWidthR, mHeightR, false);

        mPlayer.correctionDistortion(50, 5.3333333f);

        panelControl.Close3dPanel(0);

        panelControl.CloseDevice();
    }
	
	/**
	 * Applies the current mode's brightness and then raises it by 100/255 each time the views are
	 * bound. It wires every control, including the back button that finishes the activity.
	 */
	private void initControllerView(View v) {
		//切换屏幕亮度
		switchBrightness();
		setBrightness(100, false);
		videoModeChoose = (LinearLayout)v.findViewById(R.id.choosemode);
		mHeadView = (LinearLayout) v.findViewById(R.id.head_view);
		mBackButton = (ImageView)v.findViewById(R.id.back);
		if(mBackButton != null){
			mBackButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					((MoviePlayerGLActivity) mContext).finish();
				}
			});
		}

		videoddd = (ImageView)v.findViewById(R.id.videoddd);
		videoddd.setOnClickListener(videoModeListener);
		videodd = (ImageView)v.findViewById(R.id.videodd);
		videodd.setOnClickListener(videoModeListener);
		videovr = (ImageView)v.findViewById(R.id.videovr);
		videovr.setOnClickListener(videoModeListener);

		mTitleView = (TextView) v.findViewById(R.id.title);
		if (mTitleView != null) {
			// The comma suffix is removed only when the comma is after the first character.
			if(!TextUtils.isEmpty(mTitle)&&mTitle.lastIndexOf(",") > 0){
				//去掉最后一个逗号及其后面的内容
				mTitle = mTitle.substring(0, mTitle.lastIndexOf(","));
			}
			mTitleView.setText(mTitle);

		}

		mSeekBar = (AwesomeSeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		}

		mDepthController = (LevelBar) v.findViewById(R.id.depth_controller);
		// Depth range is 0–700, starting at 140. Each change goes straight to the player and
		// restarts the 3 s auto-hide.
		mDepthController.setMax(700);
		mDepthController.setMin(0);// 最小是 0
		mDepthController.setLevel(140);
		mDepthController.setOnLevelBarChangeListener(new LevelBar.LevelBarChangeListener() {
			@Override
			public void onProgressChanged(LevelBar bar, int level) {
				Log.d(TAG, "setDepth level =" + level);
				mDepthLevel = level;

				mPlayer.setDepth(level);
				show(DEFAULT_TIME_OUT);
			}
		});
		if(!is3DPhone()){
			mDepthController.setVisibility(View.GONE);
		}

		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);

		mPauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mPlayModeButton = (ImageButton) v.findViewById(R.id.playmode);
		if (mPlayModeButton != null) {
			if (mPlayMode == Utils.PlayMode.INTERLEAVE)
				mPlayModeButton.getDrawable().setLevel(0);
			// On devices without a 3D panel the mode button shows level 1, which is VR.
			if (!is3DPhone()){
				mPlayModeButton.getDrawable().setLevel(1);
			}
			mPlayModeButton.setOnClickListener(mPlayModeListener);
		}
		
		// 100 ms after binding, devices that is3DPhone does not recognise are switched into the VR
		// layout.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!is3DPhone()){
					setUIForVR();
				}
			}
		}, 100);
		
		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
	}
	
	/**
	 * Removes everything from the last comma onward, so "Clip,cover" becomes "Clip". A comma at
	 * index 0 is kept.
	 */
	public void setTitle(String title) {
		mTitle = title;
		if(title.lastIndexOf(',') > 0 ){
			mTitle = title.substring(0, title.lastIndexOf(','));
		}
		if (mTitleView != null) {
			mTitleView.setText(mTitle);
		}
	}

	// There are two scenarios that can trigger the seekbar listener to trigger: 
	// The first is the user using the touchpad to adjust the posititon of the
	// seekbar's thumb (in this case onStartTrackingTouch is called followed by
	// a number of onProgressChanged notifications, concluded by
	// onStopTrackingTouch.
	// We're setting the field "mDragging" to true for the duration of the drag.
	//
	// The second scenario involves the user operating the scroll ball, in this
	// case there WON'T BE onStartTrackingTouch/onStopTrackingTouch 
	// notifications, we simply apply the changes to the seekbar's thumb directly.
	// seekbars respond to key events.)
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the overlay up for the whole drag. Stopping SHOW_PROGRESS
			// keeps the periodic refresh from moving the thumb under the finger.
			show(3600000);
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			Log.d(TAG, "onProgressChanged fromuser =" + fromuser);
			//fromuser 用于判断是否是用户的操作
			if (fromuser) {
				// progress is in milliseconds, because setProgress sets the bar's maximum to the
				// duration.
				seek(progress);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			setProgress();
			updatePausePlay();
			show(DEFAULT_TIME_OUT);

			// Ensure that progress is properly updated in the future,
			// the call to show() does not guarantee this because it is a
			// no-op if we are already showing.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	/**
	 * Requires mPlayer once mRoot exists. It also pushes the stored depth level back to the player
	 * and the depth bar.
	 */
	private void updatePausePlay() {
		if (mRoot == null || mPauseButton == null)
			return;

		if (mPlayer.isPlaying()) {
			mPauseButton.setImageResource(R.drawable.videoplayer_pause_btn);
		} else {
			mPauseButton.setImageResource(R.drawable.videoplayer_play_btn);
		}

		if (mDepthLevel > 0) {
			mPlayer.setDepth(mDepthLevel);
			mDepthController.setLevel(mDepthLevel);
		}
	}

	public void show() {
		show(DEFAULT_TIME_OUT);
	}

	protected void showDepthController() {
		if (mDepthLevel > 0 && mPlayer != null) {
			mPlayer.setDepth(mDepthLevel);
			mDepthController.setLevel(mDepthLevel);
		}
		if(is3DPhone()) {
            mDepthController.setVisibility(View.VISIBLE);
        }
	}

	private void hideDepthController() {
		mDepthController.setVisibility(View.GONE);
	}

	/**
	 * Show the controller on screen. It will go away automatically after 3
	 * seconds of inactivity.
	 */
	public void show(int timeout) {
		if (!mShowing && mAnchor != null) {
			setProgress();
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}

			updateFloatingWindowLayout();
			try {
				mWindowManager.removeView(mDecor);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			try {
				mWindowManager.addView(mDecor, mDecorLayoutParams);
			} catch (WindowManager.BadTokenException ex) {
				Log.w("MediaController", "Bad Token Exception!");
			}
			mShowing = true;
		}
		updatePausePlay();

		// cause the progress bar to be updated even if mShowing
		// was already true. This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Also collapses the mode chooser. SHOW_PROGRESS is cancelled before the window is removed, so
	 * refreshes stop while hidden.
	 */
	public void hide() {
		if (mAnchor == null) {
			return;
		}
		
		if(videoModeChoose  != null){
			videoModeChoose.setVisibility(View.GONE);
		}


		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				mWindowManager.removeView(mDecor);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			mShowing = false;
		}
	}

	/**
	 * Always formats as HH:MM:SS, and hours do not wrap. Example: 3,723,000 ms is 3723 s, giving
	 * 01:02:03.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (mFormatBuilder == null)
			mFormatBuilder = new StringBuilder();
		else
			mFormatBuilder.setLength(0);
		if (mFormatter == null) {
			mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		}
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}

	private int setProgress() {
		// While dragging, the bar is left to the user and 0 is returned, so mHandler's next tick
		// lands a full second later.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mSeekBar != null) {
			mSeekBar.setMax(duration);
			mSeekBar.setProgress(position);
		}

		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(position));

		return position;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(DEFAULT_TIME_OUT);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ba = true;
		int keyCode = event.getKeyCode();
		// Only the first ACTION_DOWN without repeats acts, so holding a key toggles once and
		// key-up events are ignored.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event
				.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
				keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				doPauseResume();
				show(DEFAULT_TIME_OUT);
				if (mPauseButton != null) {
					mPauseButton.requestFocus();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !mPlayer.isPlaying()) {
				mPlayer.start();
				updatePausePlay();
				show(DEFAULT_TIME_OUT);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
				show(DEFAULT_TIME_OUT);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// don't show the controls for volume adjustment
			ba = super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
		} else {
			show(DEFAULT_TIME_OUT);
			ba = super.dispatchKeyEvent(event);
		}
		return ba;
	}

	protected void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	public void seek(int progress) {
		mPlayer.seekTo(progress);
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(progress));
	}

	// 判断是否为 3D 手机；
	@Override
	public boolean is3DPhone() {
		final String fingerString = Build.FINGERPRINT;
		String prod = Build.PRODUCT;
		boolean ba = false;
		if (TextUtils.isEmpty(prod))
			prod = "android";
		if (TextUtils.isEmpty(fingerString)) { // 别的手机
		} else {
			// 目前根据 PRODUCT 和 FINGERPRINT 判定
			if (prod.contains("3Di_") || fingerString.contains("yunshi") ||
					fingerString.contains("qishang6752_lwt_kk:4.4.4/KTU84P/1436956128")) {
				ba = true;
			}
		}
		return ba;
	}

	@Override
	@SuppressLint("NewApi")
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mPlayModeButton != null) {
			mPlayModeButton.setEnabled(enabled);
		}

		super.setEnabled(enabled);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(StereoPlayerController.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(StereoPlayerController.class.getName());
	}
	
	/**
	 * Bound to the looper of the thread that constructs the controller, so every message runs
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					pos = setProgress();
					if (!mDragging && mShowing && mPlayer.isPlaying()) {
						msg = obtainMessage(SHOW_PROGRESS);
						// Aligns the next refresh to the next whole second of playback. At pos
						// 12,340 ms the delay is 660 ms. Refreshing continues only while the
						// overlay is visible, playing and not being dragged.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
				case CHANGEPLAY_MODEICON:
					if (mPlayModeButton != null) {
						if (mPlayMode == Utils.PlayMode.INTERLEAVE) {
							mPlayModeButton.setImageResource(R.drawable.videoplayer_3d_btn);
						} else {
							mPlayModeButton.setImageResource(R.drawable.videoplayer_2d_btn);
						}
					}
					break;
				case HIDE_SLIDE_VIEW:
					mSlideContainer.setVisibility(View.INVISIBLE);
					break;
			}
		}
	};

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			show(DEFAULT_TIME_OUT);
		}
	};

	private View.OnClickListener mPlayModeListener = new View.OnClickListener() {
		public void onClick(View v) {

			showChooseMode();
			show(DEFAULT_TIME_OUT);
		}
	};

	/**
	 * Toggles the chooser. When opening, it hides the option for the current mode: level 0 hides
	 * 3D, level 2 hides flat, and any other level hides VR. The 3D option is hidden on devices
	 * that is3DPhone does not recognise.
	 */
	private void showChooseMode() {
		if(videoModeChoose.getVisibility() == View.VISIBLE) {
			videoModeChoose.setVisibility(View.GONE);
		}else {
			final int level = mPlayModeButton.getDrawable().getLevel();
			if(level == 0) {
				videoddd.setVisibility(View.GONE);
				videodd.setVisibility(View.VISIBLE);
				videovr.setVisibility(View.VISIBLE);

			}else if(level == 2) {
				videodd.setVisibility(View.GONE);
				videoddd.setVisibility(View.VISIBLE);
				videovr.setVisibility(View.VISIBLE);

			}
			else{
				videovr.setVisibility(View.GONE);
				videodd.setVisibility(View.VISIBLE);
				videoddd.setVisibility(View.VISIBLE);
			}
			if(!is3DPhone()){
				videoddd.setVisibility(View.GONE);
			}
			videoModeChoose.setVisibility(View.VISIBLE);
		}

	}

	OnClickListener videoModeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			videoModeChoose.setVisibility(View.GONE);
			// The tag is parsed with the same numbering as the button's drawable level, so
			// choosing the current mode does nothing.
			int mode =Integer.valueOf((String)v.getTag());
			Log.i("way","(int)v.getTag()"+v.getTag()+"mPlayModeButton.getDrawable().getLevel()="+mPlayModeButton.getDrawable().getLevel());
			if(mPlayModeButton.getDrawable().getLevel() != mode ) {
				doSwithPlayMode(mode);
			}
		}
	};

	/**
	 * Toggles FLAT to INTERLEAVE. Any mode other than FLAT, VR included, goes to FLAT. The icon is
	 * set with fixed images rather than drawable levels.
	 */
	private void doPlayModeSwitch() {
		if (mPlayMode == Utils.PlayMode.FLAT) { // to be INTERLEAVE
			MoviePlayerGLActivity.isManualPlay3DVideo = true;
			mPlayMode = Utils.PlayMode.INTERLEAVE;
			mPlayModeButton.setImageResource(R.drawable.videoplayer_3d_btn);

			showDepthController();
			//告诉播放器当前是三维模式
			mPlayer.setPlayMode(mPlayMode);

			panelControl.OpenDevice();
			panelControl.Open3dPanel(0);
		} else { // to be FLAT
			MoviePlayerGLActivity.isManualPlay3DVideo = false;
			mPlayMode = Utils.PlayMode.FLAT;
			mPlayModeButton.setImageResource(R.drawable.videoplayer_2d_btn);

			hideDepthController();
			//告诉播放器当前是二维模式
			 mPlayer.setPlayMode(mPlayMode);
 
			panelControl.Close3dPanel(0);
		}
		//切换屏幕亮度
		switchBrightness();
	}

	/**
	 * The title becomes the last path segment, so "/sdcard/movies/a.mp4" gives "a.mp4". mTitleView
	 * must already be bound.
	 */
	public void getVideoPath(String videopath) {

		if (!TextUtils.isEmpty(videopath)) {
                mTitle = videopath.substring(videopath.lastIndexOf('/') + 1);
				mTitleView.setText(mTitle);
		}
	}

	/**
	 * ba 为 false 时隐藏三维选项、深度条，并把模式按钮切到 vr
	 * @param ba
	 */
	private void changeViewMode(boolean ba){
		if(!ba){
			videoddd.setVisibility(View.GONE);
			mPlayModeButton.getDrawable().setLevel(1);
			mDepthController.setVisibility(View.GONE);
		}
	}
	
	public void getVideoPath(String videopath, boolean isLocalVideo) {
		if (isLocalVideo) {
			if (!TextUtils.isEmpty(videopath)) {
				mTitle = videopath.substring(videopath.lastIndexOf('/') + 1);
				mTitleView.setText(mTitle);
			}
		} else {
			mTitle = videopath;
			if (mTitleView != null) {
				// A remote path has the form "title,picture-url"; without a comma it is the title.
				int comma = videopath.lastIndexOf(',');
				// With no comma the index is -1, so currentPicUrl becomes the whole path.
				// "Clip,cover.jpg" gives the title "Clip" and the picture "cover.jpg".
				currentPicUrl = videopath.substring(comma + 1);
				mTitle = comma < 0 ? videopath : videopath.substring(0, comma);
				mTitleView.setText(mTitle);
				Log.i("way","mTitle="+mTitle+"currentPicUrl="+currentPicUrl);
			}
		}
	}

  /*
  * 监听耳机插拔和网络变化
  * */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Headset state 1 lowers the usable maximum by three steps after initAudioVolumn resets
		// it. Other states restore the full maximum. Connectivity is checked mobile-first, so when
		// both networks are up the mobile branch runs.
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			int state = intent.getIntExtra("state", -1);
			switch (state) {
				case 0:
					initAudioVolumn();
					break;
				case 1:
					initAudioVolumn();
					maxVolume = maxVolume - 3;
					break;
				default:
					initAudioVolumn();
					break;
			}
		}else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = cm .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			if (mobNetInfo != null && mobNetInfo.isConnected()
					&& mobNetInfo.isAvailable()) {
				// wap或net
				if(netTips!=null){
					netTips.dismiss();
				}
				// Any earlier dialog is dismissed and a new one is built on every mobile connect.
				// Agreeing resumes playback through the activity; cancelling finishes it.
				netTips = new DialogNetTips(mContext, "");
				netTips.yes.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(netTips!=null){
							netTips.dismiss();
						}
						iftips = false;
						Config.gIsConnectNetwork = true;
						((MoviePlayerGLActivity) mContext).getPosToResume();
					}
				});
				netTips.cancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(netTips!=null){
							netTips.dismiss();
						}
						((MoviePlayerGLActivity) mContext).finish();
					}
				});
				 
				// iftips is static, so the flag is shared by every controller. Agreeing in the
				// dialog sets it to false.
				if(iftips ){
					mPlayer.pause();
					 isStoppedByNet = true;
					 iftips = true;
					netTips.show();
				 }
			} else if (wifiNetInfo != null && wifiNetInfo.isConnected()
					&& wifiNetInfo.isAvailable()) {
				// wifi
				if(netTips!=null){
					netTips.dismiss();
				}
				// On Wi-Fi the prompt is dropped and playback resumes without asking.
				Config.gIsConnectNetwork = true;
				((MoviePlayerGLActivity) mContext).getPosToResume();
			}  else {
				// 断网
				android.widget.Toast.makeText(mContext, "网络已断开！", android.widget.Toast.LENGTH_SHORT).show();
				Config.gIsConnectNetwork = false;
			}
		}
	}

	@Override
	public void setNetwork() {
	}

	@Override
	public boolean checkNetworkState() {
		// Reports the network as usable without checking; connectivity changes are tracked in
		// onReceive instead.
		return true;
	}

	@Override
	public void isNetworkAvailable() {
	}

	@Override
	public void setCurrentPosition(String videopath, int currentTime) {
		savePos(videopath, currentTime);
	}

	@Override
	public int getVideoPosition(String videoname) {
		return 0;
	}

	@Override
	public void setVideoHistoryRecord(String videopath) {
	}

	private void savePos(String videopath, int time) {
	}


	@Override
	public void sendPlayMsg() {
	}

	@Override
	public void sendPlayTimes() {
	}



}
