/*
 * Full-screen stereo/VR video player Activity that plays either a local file chosen by index from
 * a list or a URL handed over by another app. onCreate reads the VR viewport geometry from the
 * intent, builds the loading and network-speed overlays and registers the broadcast receivers.
 * onStart picks the launch mode from the intent flags, loads a controller view by reflection and
 * calls playByUrl or playByIndex, which rebuild the GLVideoView each time. Playback positions are
 * stored through SPUtils or an OnSavePosListener in onPause, onStop and on completion, and
 * restored when playback starts again. A Timer thread and a polling thread send messages to
 * mHandler, which does all their UI work on the main thread.
 */
package com.zaltatia.playerinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.entertainmentcenter.nativeclasses.panelControl;
import com.zaltatia.playerinterface.Utils.PlayMode;
import com.zaltatia.playerinterface.Utils.VideoMode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayerGLActivity extends Activity {
	private static final String TAG = "MoviePlayerGLActivity";
	/**
	 * Intent flag value that marks a launch from inside this player's own list; onStart treats any
	 * other flag value as a launch from a third-party app.
	 */
	public static final int INTENTFLAG = 0x00000001;
	public static final String VIDEO_LIST = "video_list";
	public static final String VIDEO_INDEX = "postion";
	private VideoListManager mListManager;
	private FrameLayout mController;
	public GLVideoView mGLVideoView;
	private FrameLayout mVideoViewController;
	private ImageView mLoading,mLoadingImageViewL,mLoadingImageViewR;
	private TextView mBufferState,mNetSpeedTextViewL,mNetSpeedTextViewR;
	private AnimationDrawable animal,animalVR;
	private RelativeLayout.LayoutParams mRelativeLayoutParams;
	/**
	 * Static, so the VR choice from the latest intent is shared by every instance; onCreate and
	 * onStart both refresh it from the extras.
	 */
	public  static boolean bIsInVRMode = false;
	private RelativeLayout rVRRelativelayoutL;
	/**
	 * Viewport geometry from the "vrposition" extra: indices 0-3 are the left eye's x, y, width
	 * and height, 4-7 the same for the right eye, and 8-9 the loading icon's width and height.
	 * onCreate, playByUrl and playByIndex read it without a null check, so the extra must be
	 * present.
	 */
	int [] aVRPosition;
	public static boolean isManualPlay3DVideo;
	
	// use this value to check whethe MoviePlayerGLActivity was start-up from
	// 3rdApp or not
	// true : start-up by video provider(3rdApp,etc gallery,mod)
	// false : start-up by self
	private boolean mIsFromThird = false;
	/**
	 * Set once playback has run to the end, so onPause does not save the end position again; both
	 * play methods reset it to false.
	 */
	private boolean mAutoComplete = false;
	private GestureDetector mGestureDetector = null;
	private OnScreenScrollListener mOnScreenScrollListener;
	private AudioManager mAudioManager = null;
	/**
	 * Stream type forwarded to GLVideoView.setVideoPath; it stays -1 unless the intent supplies
	 * "VideoInfoStreamType".
	 */
	int mVideoStreamType;

	// the bollen value to check whether or not show system nav bar
	private boolean isHideSystemNavUI = true;
	private Class clazz = null;
	private Method method;
	private boolean bIsplayWhenReady_onPause = true; // is playing when enter
														// onPause()
	private boolean isLocalVideo = false; // is local media : http or others

	/**
	 * Re-hides the navigation bar every 2 seconds for as long as isHideSystemNavUI stays true;
	 * onPause clears the flag when the Activity is finishing, which ends the loop after the
	 * current sleep. It only posts messages, so the view changes run on the main thread.
	 */
	Thread hideSystemUIThread = new Thread() {
		public void run() {
			while (isHideSystemNavUI) {
				Message msg = mHandler.obtainMessage(HIDE_SYSTEM_NAV);
				mHandler.sendMessage(msg);
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	};

	private static final int HIDE_SYSTEM_NAV = 0X00000002;
	private static final int SHOW_NET_SPEED = 0X00000003;
	private static final int CHANGE_VIEW_POSITION = 0X00000004;
	/**
	 * Created on the main thread, so messages posted from the timer and polling threads get their
	 * views updated on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each view is re-hidden only when its flags are exactly SYSTEM_UI_FLAG_VISIBLE, so a
			// view already in some other UI mode is left alone.
			case HIDE_SYSTEM_NAV:
				if (mVideoViewController != null
						&& mVideoViewController.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
					mVideoViewController.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}

				if (mGLVideoView != null
						&& mGLVideoView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
					mGLVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}

				if (mController != null
						&& mController.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
					mController.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

				}
				break;
			// Writes the speed text to the single buffer label in flat mode, or to both per-eye
			// labels in VR mode so each eye sees the same reading.
			case SHOW_NET_SPEED:
				String speed = (String) msg.obj;
				if(!bIsInVRMode){
					mBufferState.setText(speed);
				}else{
					mNetSpeedTextViewL.setText(speed);
					mNetSpeedTextViewR.setText(speed);					
				}
				break;
			}
		}
	};

	private MyTask mytask;
	private Timer mTimer;
	private int mRealWidth, mRealHeight;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	boolean isSavepos,isCurrentActicityVisiable;
	boolean isRestart = false;
	private ArrayList<MainListItem> mList;
	private int mIndex;

	private String mHttpurl;
	private String videoPath;
	private int mVideoCount;
	VideoListManager.VideoInfo mVideoInfo;
	private boolean needResume;

	/**
	 * On end of playback, local videos lose their saved resume position and the Activity closes.
	 */
	private MDGPlayer.OnCompletionListener mCompletionListner = new MDGPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MDGPlayer mp) {
			// A third-party stream that ends while offline is treated as a stall rather than a
			// real end: pause() keeps the position and the Activity stays open.
			if (mIsFromThird) {
				if (!Config.gIsConnectNetwork) {
					pause();
				} else {
					mAutoComplete = true;
					// Resetting the position to 0 through the listener, or removing the "httpurl"
					// key, means the next launch starts from the beginning.
					if (mOnSavePosListener != null) {
						mOnSavePosListener.setCurrentPosition(mHttpurl, 0);
					} else {
						SPUtils.remove(MoviePlayerGLActivity.this, getIntent().getExtras().getString("httpurl"));
					}
					finish();
				}
			} else {
				mAutoComplete = true;
				if (mList != null) {
					SPUtils.remove(MoviePlayerGLActivity.this, mList.get(mIndex).getData());
				} else {
					SPUtils.remove(MoviePlayerGLActivity.this, mListManager.getVideoPathByIndex(mIndex));
				}
				finish();
			}
		}

	};

	/**
	 * gIsPrepared gates the tap and scroll gestures; the net-speed task is cancelled and the
	 * spinner hidden because preparation is done.
	 */
	private MDGPlayer.OnPreparedListener mPreparedListener = new MDGPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MDGPlayer mp) {
			Config.gIsPrepared = true;
			if (mytask != null) {
				mytask.cancel();
			}
			showLoading(false);
			if (mOnSavePosListener != null) {
				mOnSavePosListener.sendPlayMsg();
			}
		}

	};

	private OnSavePosListener mOnSavePosListener;

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	/**
	 * The order matters: the window feature and flags must be set before setContentView, and the
	 * overlay views must exist before onStart starts playback and calls showLoading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		android.util.Log.e("TestPowerButton", "onCreate " + System.currentTimeMillis());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 getWindow().getDecorView().setSystemUiVisibility(
				 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		// Layout, views, drawables and colors are all looked up by name through getIdentifier, so
		// the resources must exist under these names in the running package.
		setContentView(getResources().getIdentifier("player", "layout", getPackageName()));

		mLoading = (ImageView) findViewById(getResources().getIdentifier("webViewGif", "id", getPackageName()));// 弹出图片图片加载刷新等待框
		mBufferState = (TextView) findViewById(getResources().getIdentifier("bufferState", "id", getPackageName()));
		rVRRelativelayoutL = (RelativeLayout)findViewById(getResources().getIdentifier("vrRelativelayoutL", "id", getPackageName()));
		
		Intent channelIntent = getIntent();
		Bundle bundle = channelIntent.getExtras();
		// getExtras() is used without a null check here, so this Activity expects an intent with
		// extras, including "vrposition".
		bIsInVRMode = bundle.getBoolean("isInVRMode");
		aVRPosition = bundle.getIntArray("vrposition");
		animal = (AnimationDrawable)getResources().getDrawable(getResources().getIdentifier("video_loading", "drawable", getPackageName()));
		// A second instance of the same animation, shared by both VR loading icons so the two eyes
		// animate in step, apart from the flat-mode spinner.
		animalVR = (AnimationDrawable)getResources().getDrawable(getResources().getIdentifier("video_loading", "drawable", getPackageName()));
		mLoading.setBackground(animal);
		animal.start();
 
		
		mLoadingImageViewL = new ImageView(this);
		mLoadingImageViewR = new ImageView(this);
		mNetSpeedTextViewL = new TextView(this);
		mNetSpeedTextViewR = new TextView(this);

		mNetSpeedTextViewL.setVisibility(View.VISIBLE);
		mNetSpeedTextViewR.setVisibility(View.VISIBLE);

		mLoadingImageViewL.setBackground(animalVR);
		mLoadingImageViewR.setBackground(animalVR);

		// Centres the left-eye loading icon inside the left viewport. For example, a viewport at
		// (0,0) sized 960x1080 with a 100x100 icon gives leftMargin 0+480-50 = 430 and topMargin
		// 0+540-50 = 490.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(aVRPosition[8], aVRPosition[9]);
		mRelativeLayoutParams.leftMargin = aVRPosition [0] + (aVRPosition[2]/2) - (aVRPosition[8]/2);
		mRelativeLayoutParams.topMargin = aVRPosition [1] + (aVRPosition[3]/2) - (aVRPosition[9]/2);
		rVRRelativelayoutL.addView(mLoadingImageViewL, mRelativeLayoutParams);

		// The speed label is twice the icon's width and half its height, centred horizontally and
		// placed just below the icon. With the numbers above it is 200x50 at left 480-100 = 380
		// and top 540+50 = 590.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(aVRPosition[8]*2, aVRPosition[9]/2);
		mRelativeLayoutParams.leftMargin = aVRPosition [0] + (aVRPosition[2]/2) - aVRPosition[8];
		mRelativeLayoutParams.topMargin = aVRPosition [1] + (aVRPosition[3]/2) + (aVRPosition[9]/2);
		// The text size is the smaller of icon width/8 and height/8, with integer division: a
		// 100x100 icon gives 12, and a 160x100 icon gives 12 as well.
		mNetSpeedTextViewL.setTextSize(aVRPosition[9]/8 > aVRPosition[8]/8 ? aVRPosition[8]/8 : aVRPosition[9]/8);
		mNetSpeedTextViewL.setGravity(Gravity.CENTER_HORIZONTAL);
		mNetSpeedTextViewL.setTextColor(getResources().getColor(getResources().getIdentifier("netspeed", "color", getPackageName())));
		rVRRelativelayoutL.addView(mNetSpeedTextViewL,mRelativeLayoutParams);

		
		// Same placement as the left eye, but using the right viewport values at indices 4-7, all
		// added to the same RelativeLayout.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(aVRPosition[8], aVRPosition[9]);
		mRelativeLayoutParams.leftMargin = aVRPosition [4] + (aVRPosition[6]/2) - (aVRPosition[8]/2);
		mRelativeLayoutParams.topMargin = aVRPosition [5] + (aVRPosition[7]/2) - (aVRPosition[9]/2);
		rVRRelativelayoutL.addView(mLoadingImageViewR, mRelativeLayoutParams);

		mRelativeLayoutParams = new RelativeLayout.LayoutParams(aVRPosition[8]*2, aVRPosition[9]/2);
		mRelativeLayoutParams.leftMargin = aVRPosition [4] + (aVRPosition[6]/2) - aVRPosition[8];
		mRelativeLayoutParams.topMargin = aVRPosition [5] + (aVRPosition[7]/2) + (aVRPosition[9]/2);
		mNetSpeedTextViewR.setTextSize(aVRPosition[9]/8 > aVRPosition[8]/8 ? aVRPosition[8]/8 : aVRPosition[9]/8 );
		mNetSpeedTextViewR.setGravity(Gravity.CENTER_HORIZONTAL);
		mNetSpeedTextViewR.setTextColor(getResources().getColor(getResources().getIdentifier("netspeed", "color", getPackageName())));
		rVRRelativelayoutL.addView(mNetSpeedTextViewR,mRelativeLayoutParams);

		
		// Forces the two VR loading icons to redraw every 200 ms while both are visible; the loop
		// ends once either icon is hidden, which toggleVRLoadingVisiable does on the first non-VR
		// showLoading call.
		Thread postInvalidateT = new Thread() {
			public void run() {
				while (mLoadingImageViewL.getVisibility() == View.VISIBLE && mLoadingImageViewR.getVisibility() == View.VISIBLE) {
					mLoadingImageViewR.postInvalidate();
					mLoadingImageViewL.postInvalidate();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		postInvalidateT.start();

		mListManager = VideoListManager.getInstance(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Config.globalAudioManager = mAudioManager;
		// Takes the first byte and time sample here, so the first timer tick already measures a
		// real interval.
		lastTotalRxBytes = getTotalRxBytes();
		lastTimeStamp = System.currentTimeMillis();
		mTimer = new Timer();
		mytask = new MyTask();
		// The first speed sample comes after 1 s and repeats every 2 s on the Timer's own thread;
		// onStateChanged later swaps in a 1 s task while buffering.
		mTimer.schedule(mytask, 1000, 2000);
		// VIDEO_INDEX defaults to -1 when absent; playByIndex's range check then makes the
		// Activity finish.
		mIndex = bundle.getInt(VIDEO_INDEX, -1);
		mList = channelIntent.getParcelableArrayListExtra(VIDEO_LIST);
		Config.gIsConnectNetwork = isNetWorkConnected();
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Before preparation a tap is consumed but ignored, so the controls cannot
						// be toggled over an unready player.
						if (Config.gIsPrepared) {
							mGLVideoView.toggleMediaControlsVisiblity();
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Scroll gestures reach the external listener only while the video is
						// prepared and not buffering.
						if (!Config.gIsLoading && Config.gIsPrepared) {
							if (mOnScreenScrollListener != null) {
								boolean handle = mOnScreenScrollListener
										.onScreenScroll(e1, e2, distanceX,
												distanceY);
								if (handle) {
									return true;
								}
							}
						}
						// Returning false here makes onTouchEvent fall back to the Activity's
						// default handling.
						return false;
					}
				});

		// Receivers are registered once here and unregistered only in onPause when the Activity is
		// finishing.
		hideSystemUIThread.start();
		registCheckNetWorkReceiver(this);
		registHeadsetPlugReceiver(this);
		registSystemReceiver(this);
	}
	
	/**
	 * AnimationDrawable.start has no visible effect before the window is attached, so the VR icon
	 * animations are started again once focus arrives.
	 */
	public void onWindowFocusChanged(boolean hasFocus)  
	{  
	    super.onWindowFocusChanged(hasFocus);  
	    if(mLoadingImageViewL != null && mLoadingImageViewR != null){
		    ((AnimationDrawable)mLoadingImageViewL.getBackground()).start();  
		    ((AnimationDrawable)mLoadingImageViewR.getBackground()).start();  
	    } 
	}
	
	/**
	 * Stores the physical display size with width as the longer side. For example, a raw 1080x1920
	 * portrait reading is swapped to width 1920 and height 1080.
	 */
	public void getRealSize(){
		   Display display=this.getWindowManager().getDefaultDisplay(); 
	        Point size = new Point(); 

	            display.getRealSize(size); 
	            mRealHeight = size.y; 
	            mRealWidth = size.x;
	        	if(mRealWidth < mRealHeight){
	        		mRealHeight = size.x; 
		            mRealWidth  = size.y; 
	        	}

	    } 
	
	/**
	 * Pushes the last measured landscape size into GLVideoView's static screen fields; the values
	 * come from getRealSize, which runs in onResume.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		GLVideoView.mScreenWidth = mRealWidth;
		GLVideoView.mScreenHeight = mRealHeight;
		super.onConfigurationChanged(newConfig);
	}

	private CheckNetWorkBroadcastReciver mCheckNetWorkReceiver = null;

	class CheckNetWorkBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Network changes matter only for streamed third-party playback. A registered
			// OnCheckNetworkListener takes over the whole handling; otherwise the global
			// connectivity flag is updated.
			if (mIsFromThird) {
				if (mOnCheckNetworkListener != null) {
					mOnCheckNetworkListener.onReceive(context, intent);
				} else {
					if (intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						networkInfo = connectivityManager.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnected()
								&& networkInfo.isAvailable()) {
							Config.gIsConnectNetwork = true;
							// When the network comes back while the player is on screen, playback
							// is resumed from the saved position.
							if (isCurrentActicityVisiable) {
								getPosToResume();
							}
						} else {
							Config.gIsConnectNetwork = false;
						}
					}
				}
			}
		}
	}

	private HeadsetPlugReceiver mHeadsetPlugReceiver = null;

	private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mOnHeadsetPlugListener != null) {
				mOnHeadsetPlugListener.onReceive(context, intent);
			}
		}
	}

	private SystemReceiver mSystemReceiver = null;

	/**
	 * Watches system-dialog close broadcasts so the on-screen controller hides when the user
	 * presses Home or opens recent apps.
	 */
	private class SystemReceiver extends BroadcastReceiver {
		private final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// HOME KEY PRESSED
				if (reason != null
						&& reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					try {
						// "hide" is looked up through the reflectively loaded controller class; if
						// that class failed to load or lacks the method, the exception is printed
						// and nothing else happens.
						method = clazz.getMethod("hide");
						method.invoke(mController);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// RECENT APPS PRESSED
				if (reason != null
						&& reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					try {
						method = clazz.getMethod("hide");
						method.invoke(mController);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void registCheckNetWorkReceiver(Context context) {
		mCheckNetWorkReceiver = new CheckNetWorkBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mCheckNetWorkReceiver, filter);
	}

	private void registSystemReceiver(Context context) {
		mSystemReceiver = new SystemReceiver();
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mSystemReceiver, filter);
	}

	private void registHeadsetPlugReceiver(Context context) {
		mHeadsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetPlugReceiver, filter);
	}

	/**
	 * Rebuilds x's layout params with the given left/top margins and right/bottom margins of
	 * left+width and top+height, then sets them as LinearLayout params. The view must already have
	 * layout params.
	 */
	public static void setLayout(android.view.View x, int left, int top) {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				x.getLayoutParams());
		margin.setMargins(left, top, left + margin.width, top + margin.height);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				margin);
		x.setLayoutParams(layoutParams);
	}

	@Override
	protected void onStart() {
		android.util.Log.e("TestPowerButton", "onStart   " + System.currentTimeMillis());
		mVideoViewController = (FrameLayout) findViewById(getResources().getIdentifier("videoview",
				"id", getPackageName()));
		Bundle b = getIntent().getExtras();
		// The stream type is reset on every start so an older value does not carry over when the
		// intent has no stream type.
		mVideoStreamType = -1;
		if (b != null && b.getString("VideoInfoVideoName") != null) {
			Config.gMovieName = b.getString("VideoInfoVideoName");
		}
		// getInt without a default returns 0 for a missing key, so this test also passes when the
		// extra is absent. The second call then returns its -1 default: absent key, 0 != -1,
		// mVideoStreamType = -1.
		if (b != null && b.getInt("VideoInfoStreamType") != -1) {
			mVideoStreamType = b.getInt("VideoInfoStreamType", -1);
		}
		if (b != null ) {
			bIsInVRMode = b.getBoolean("isInVRMode");
		}
		
		// onStart runs again after onStop, so the video view is rebuilt and playback restarted on
		// every return to the foreground.
		super.onStart();
		// The check is exact equality, so an intent carrying INTENTFLAG together with any other
		// flag is also treated as a third-party launch.
		if (getIntent().getFlags() != INTENTFLAG) {
			mIsFromThird = true;
			Config.gIsStreamMedia = true;
			if (b.getString("VideoInfoVideoUrl") != null) {
				mHttpurl = b.getString("VideoInfoVideoUrl");
			} else {
				mHttpurl = getIntent().getDataString();
			}
			// Anything not starting with "http" (which also covers "https") counts as local, and
			// local sources never show the buffering spinner.
			isLocalVideo = mHttpurl.startsWith("http") ? false : true;

			try {
				// The controller view is created by reflection from the class name. If loading
				// fails, clazz and mController stay as they were, and every later reflective call
				// on them is caught and only printed.
				clazz = Class
						.forName("com.zaltatia.playercontroller.StereoPlayerController");
				mController = (FrameLayout) clazz.getConstructor(Context.class).newInstance(this);
			} catch (Exception e) {
				Log.e("Class Clazz", "info : " + e.getMessage());
				e.printStackTrace();
			}
			playByUrl(mHttpurl, mVideoStreamType,bIsInVRMode);
		} else {
			// List launches always play local files, so buffering UI is off and the video count
			// comes from the passed list or else from VideoListManager.
			isLocalVideo = true;
			mIsFromThird = false;
			Config.gIsStreamMedia = false;
			if (mList != null) {
				mVideoCount = mList.size();
			} else {
				mVideoCount = mListManager.getVideoListSize();
			}
			try {
				clazz = Class
						.forName("com.zaltatia.playercontroller.StereoPlayerController");
				mController = (FrameLayout) clazz.getConstructor(Context.class).newInstance(this);
			} catch (Exception e) {
				Log.e("Class Clazz", "info : " + e.getMessage());
				e.printStackTrace();
			}
			playByIndex(mIndex,bIsInVRMode);
		}

	}

	/**
	 * Marks that the Activity came back from the stopped state.
	 */
	@Override
	protected void onRestart() {
		isRestart = true;
		super.onRestart();
	}

	/**
	 * Only remote sources show a loading UI. The flat spinner and the VR icon pair are mutually
	 * exclusive: whichever mode is active hides the other's views first.
	 */
	private void showLoading(boolean isVisible) {
		if (isVisible && !isLocalVideo) {
			Config.gIsLoading = true;
			Log.e("testVRMOde", "showLoading bIsInVRMode : "+ bIsInVRMode);
			if(!bIsInVRMode){
				if(mLoadingImageViewL.getVisibility() == View.VISIBLE){
					toggleVRLoadingVisiable(false);
				}
				mLoading.setVisibility(View.VISIBLE);
				mBufferState.setVisibility(View.VISIBLE);
				// Keeps the flat spinner redrawing every 200 ms until it is hidden; a new thread
				// starts on each call while loading is shown.
				Thread postInvalidateT = new Thread() {
					public void run() {
						while (mLoading.getVisibility() == View.VISIBLE) {
							mLoading.postInvalidate();
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				postInvalidateT.start();
			}else{
				// The VR views are shown before the polling thread starts, because its loop
				// condition requires both icons to be visible.
				toggleVRLoadingVisiable(true);
				if(mLoading.getVisibility() == View.VISIBLE){
					mLoading.setVisibility(View.GONE);
					mBufferState.setVisibility(View.GONE);
				}

				Thread postInvalidateT = new Thread() {
					public void run() {
						while (mLoadingImageViewL.getVisibility() == View.VISIBLE && mLoadingImageViewR.getVisibility() == View.VISIBLE) {
							mLoadingImageViewR.postInvalidate();
							mLoadingImageViewL.postInvalidate();
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				postInvalidateT.start();
			}
		} else {
			// Any hide request, and every local video, clears the loading flag and hides all
			// loading views of both modes.
			Config.gIsLoading = false;
			mLoading.setVisibility(View.GONE);
			mBufferState.setVisibility(View.GONE);
			toggleVRLoadingVisiable(false);
		}
	}
	
	/**
	 * The speed labels become INVISIBLE so they keep their layout space, while the icons become
	 * GONE.
	 */
	private void toggleVRLoadingVisiable(boolean visable){
		if(visable){
			mNetSpeedTextViewL.setVisibility(View.VISIBLE);
			mNetSpeedTextViewR.setVisibility(View.VISIBLE);
			mLoadingImageViewL.setVisibility(View.VISIBLE);
			mLoadingImageViewR.setVisibility(View.VISIBLE);
		}else{
			mNetSpeedTextViewL.setVisibility(View.INVISIBLE);
			mNetSpeedTextViewR.setVisibility(View.INVISIBLE);
			mLoadingImageViewL.setVisibility(View.GONE);
			mLoadingImageViewR.setVisibility(View.GONE);
		}
	}

	/**
	 * Gestures are tried first; only unhandled events go to the default Activity handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = mGestureDetector.onTouchEvent(event);
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Each scheduled TimerTask instance can run only once per schedule, so callers cancel the old
	 * task and create a new MyTask before scheduling again.
	 */
	class MyTask extends TimerTask {
		public void run() {
			showNetSpeed();
		}
	}

	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;

	/**
	 * Measures the download rate since the previous call and posts it as display text to mHandler.
	 */
	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// Counts are in KB and time in ms, so multiplying by 1000 gives KB/s. For example, 400 KB
		// over 2000 ms gives 400*1000/2000 = 200 KB/s.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_NET_SPEED;
		// Below 900 KB/s the integer is shown with "KB/s"; otherwise it is divided by 1024 and
		// shown with two decimals, so 1536 becomes "1.50MB/s".
		if (speed < 900) {
			msg.obj = (speed + "KB/s");
		} else {
			double d = speed * 1.0f / 1024;
			String speed2 = String.format("%.2f", d);
			msg.obj = (speed2 + "MB/s");
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns 0 when the per-app counter reports UNSUPPORTED; otherwise it returns the device-wide
	 * received total in KB, not only this app's traffic.
	 */
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);/* 转为KB */
	}

	/**
	 * Starts a URL stream. It replaces any existing GLVideoView with a fresh one, wires the
	 * listeners, picks the stereo mode, places the two eye viewports and then restores a saved
	 * position.
	 */
	private void playByUrl(String url, int videostreamtype, boolean isInvr) {
		mAutoComplete = false;
		// The old view is removed before a new one is created, so repeated calls from onStart
		// never stack video views in the container.
		if (mGLVideoView != null) {
			mVideoViewController.removeView(mGLVideoView);
		}
		mGLVideoView = new GLVideoView(this);
		mGLVideoView.setStereoController(mController);
		mGLVideoView.setOnCompletionListener(mCompletionListner);
		mGLVideoView.setOnPreparedListener(mPreparedListener);
		mGLVideoView.setPlayerCoreEventListener(mPlayerCoreEventListener);
		mGLVideoView.setOnBufferedUpdateListener(mBufferingUpdateListener);
		
		
		
		
		// Streams default to interleaved side-by-side output; VR mode keeps side-by-side input but
		// renders per-eye viewports.
		PlayMode pmode = PlayMode.INTERLEAVE;
		VideoMode vmode = VideoMode.SIDE_BY_SIDE;
		if(isInvr){
			Log.e("is3dphone", "not 3d phone");
			pmode = PlayMode.VR;
			vmode = VideoMode.SIDE_BY_SIDE;
		}
		
		// The native 3D panel is opened for every URL playback, including VR; onPause and onStop
		// close it again.
		panelControl.OpenDevice();
		panelControl.Open3dPanel(0);
		
		// Tells the controller the chosen modes and the movie name. These reflective calls are
		// wrapped so a missing controller only prints a stack trace.
		try {
			method = clazz.getMethod("notifyPlayerMode", VideoMode.class, PlayMode.class);
			method.invoke(mController, vmode, pmode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			method = clazz.getMethod("getVideoPath", String.class,boolean.class);
			method.invoke(mController, Config.gMovieName, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mGLVideoView.setVideoPath(url, vmode, pmode, videostreamtype);
		
		// Left and right viewports are passed in screen coordinates from aVRPosition; the boolean
		// selects the left eye (true) or the right eye (false).
		float mXStartL = aVRPosition [0];
		float mYStartL = aVRPosition [1];
		float mWidthL = aVRPosition [2];
		float mHeightL = aVRPosition [3];

		float mXStartR = aVRPosition [4];
		float mYStartR = aVRPosition [5];
		float mWidthR = aVRPosition [6];
		float mHeightR = aVRPosition [7];

		mGLVideoView.correctionDistortion(50.0f,(float)8/3);

		mGLVideoView.rePoistionVR(mXStartL, mYStartL, mWidthL, mHeightL,true);
		mGLVideoView.rePoistionVR(mXStartR, mYStartR, mWidthR, mHeightR,false);
		
		// The view is added only after its path, distortion and viewports are set.
		mVideoViewController.addView(mGLVideoView);
		
		// After a stop, onStop saved the position under "savePosKey" and set isSavepos, so a
		// restart resumes from that point instead of the per-URL entry.
		if (isSavepos) {
			int position = (Integer) SPUtils.get(this, "savePosKey",new Integer(0));
			if (position > 0) {
				mGLVideoView.seekTo(position);
			}
		} else {
			// A per-URL saved position is used once: after seeking, it is reset to 0 or removed so
			// the next fresh launch starts from the beginning.
			int pos;
			if(mOnSavePosListener != null){
				pos = mOnSavePosListener.getVideoPosition(mHttpurl);
				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					mOnSavePosListener.setCurrentPosition(mHttpurl, 0);
				}
			}else if(getIntent().getExtras() != null){
 				pos = (Integer) SPUtils.get(this,getIntent().getExtras().getString("httpurl"), 0);
				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					SPUtils.remove(this, getIntent().getExtras().getString("httpurl"));
				}
			}

		}

	}

	/**
	 * Resolves the path for idx from the passed list if present, else from VideoListManager, and
	 * also stores it in videoPath.
	 */
	private boolean isVideoFileExists(int idx) {
		if (mList != null) {
			videoPath = mList.get(idx).getData();
		} else {
			videoPath = mListManager.getVideoPathByIndex(idx);
		}
	    File videoFile = new File(videoPath);
		return videoFile.exists();
	}

	/**
	 * Plays the local video at index in the same way as playByUrl, but only when the index is
	 * inside 0..mVideoCount-1 and the file exists; otherwise the Activity closes.
	 */
	private void playByIndex(int index, boolean isinvr) {
		mAutoComplete = false;
		if (mLoading != null) {
			showLoading(false);
		}
		// The existence check runs before the range test, because it also resolves videoPath.
		boolean isexist = isVideoFileExists(index);
		if (index < mVideoCount && index >= 0 && isexist) {
			if (mGLVideoView != null) {
				mVideoViewController.removeView(mGLVideoView);
			}
			if (mList != null) {
				videoPath = mList.get(index).getData();
			} else {
				videoPath = mListManager.getVideoPathByIndex(index);
			}
			mGLVideoView = new GLVideoView(this);
			mGLVideoView.setStereoController(mController);
			mGLVideoView.setOnCompletionListener(mCompletionListner);
			mGLVideoView.setOnPreparedListener(mPreparedListener);
			mGLVideoView.setPlayerCoreEventListener(mPlayerCoreEventListener);
			// add for mannual play 3D video
			VideoMode vmode ;
			PlayMode pmode ;
			// Both branches choose side-by-side interleaved; they differ only in that manual 3D
			// playback skips opening the native 3D panel.
			if (isManualPlay3DVideo) {
				Log.e("Test2D", "Manual play 3d video");
				vmode = VideoMode.SIDE_BY_SIDE;
				pmode = PlayMode.INTERLEAVE;
			} else {
				
				panelControl.OpenDevice();
				panelControl.Open3dPanel(0);
				vmode = VideoMode.SIDE_BY_SIDE;
				pmode = PlayMode.INTERLEAVE;
			}
			
			// VR overrides the earlier choice: the 3D panel is closed and the VR play mode is
			// used.
			if(isinvr){
				panelControl.Close3dPanel(0);
				vmode = VideoMode.SIDE_BY_SIDE;
				pmode = PlayMode.VR;
			}
			
	
			try {
				method = clazz.getMethod("notifyPlayerMode", VideoMode.class, PlayMode.class);
				method.invoke(mController, vmode, pmode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Unlike playByUrl, the controller receives the file path with true rather than the
			// movie name with false.
			try {
				method = clazz.getMethod("getVideoPath", String.class,boolean.class);
				method.invoke(mController, videoPath,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mGLVideoView.setVideoPath(videoPath, vmode, pmode, mVideoStreamType);
			
			float mXStartL = aVRPosition [0];
			float mYStartL = aVRPosition [1];
			float mWidthL = aVRPosition [2];
			float mHeightL = aVRPosition [3];
	
			float mXStartR = aVRPosition [4];
			float mYStartR = aVRPosition [5];
			float mWidthR = aVRPosition [6];
			float mHeightR = aVRPosition [7];
			
			mGLVideoView.correctionDistortion(50.0f,(float)8/3);
			mGLVideoView.rePoistionVR(mXStartL, mYStartL, mWidthL, mHeightL,true);
			mGLVideoView.rePoistionVR(mXStartR, mYStartR, mWidthR, mHeightR,false);
				
			mVideoViewController.addView(mGLVideoView);
			// The resume position is keyed by the file path and removed after the seek, so it is
			// used once.
			if (mList != null) {
				int pos = (Integer) SPUtils.get(this, mList.get(index).getData(), 0);
				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					SPUtils.remove(this, mList.get(index).getData());
				}
			} else {
				int pos = (Integer) SPUtils.get(this, mListManager.getVideoPathByIndex(index), 0);
				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					SPUtils.remove(this,mListManager.getVideoPathByIndex(index));
				}
			}
		} else {
			// The toast appears only for a missing file; an index out of range finishes silently.
			if (!isexist) {
				Toast.makeText(this, "文件不存在或视频路径已发生改变！", Toast.LENGTH_SHORT).show();
			}
			panelControl.Close3dPanel(0);
			finish();
		}
	}

	/**
	 * Records the play state and the resume position, pauses rendering, and releases everything
	 * when the Activity is finishing.
	 */
	@Override
	protected void onPause() {
		android.util.Log.e("TestPowerButton", "onPause " + System.currentTimeMillis());
		
		super.onPause();
		isCurrentActicityVisiable = false;
		// Remembered so onResume can restore playing versus paused.
		bIsplayWhenReady_onPause = mGLVideoView.isPlaying();
		// The music stream is unmuted whenever the player leaves the foreground.
		Config.globalAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
		Config.gIsLoaded = false;
		// Local list videos save their position under the file path. This is skipped after
		// completion, since the completion listener already removed that entry, and skipped when
		// the player is released.
		if (!mAutoComplete && !mIsFromThird && !mGLVideoView.isPlayRelease()) {
			Log.e(TAG, "CurrentPosition:" + mGLVideoView.getCurrentPosition());
			if (mList != null) {
				SPUtils.put(this, mList.get(mIndex).getData(),mGLVideoView.getCurrentPosition());
			} else {
				SPUtils.put(this, mListManager.getVideoPathByIndex(mIndex),mGLVideoView.getCurrentPosition());
			}

		}
		// Third-party streams save through the OnSavePosListener when one is set, otherwise under
		// the intent's "httpurl" extra.
		if (!mAutoComplete && mIsFromThird && !mGLVideoView.isPlayRelease()) {
			Log.e(TAG, "CurrentPosition:" + mGLVideoView.getCurrentPosition());
			if(mOnSavePosListener != null){
				mOnSavePosListener.setCurrentPosition(mHttpurl,mGLVideoView.getCurrentPosition());
			}else{
				SPUtils.put(this,getIntent().getExtras().getString("httpurl"),mGLVideoView.getCurrentPosition());
			}
		}
		
		mGLVideoView.onPause();
		// Final cleanup runs only when the Activity is finishing: the nav-hiding loop flag is
		// cleared, the player is stopped and detached, the panel device closed, the timer
		// cancelled and the receivers unregistered.
		if (isFinishing()) {
			Log.e("PlayerOOM", "Release resource in the onpause");
			Config.gIsPrepared = false;
			isHideSystemNavUI = false;
			isSavepos = false;
			if (mGLVideoView != null) {
				mGLVideoView.pause();
				mGLVideoView.stopPlayback();
				mVideoViewController.removeView(mGLVideoView);
				mGLVideoView = null;
			}
			// mController is dropped here, while clazz stays set.
			mController = null;
			
			panelControl.Close3dPanel(0);
			panelControl.CloseDevice();
			mHandler.removeCallbacks(hideSystemUIThread);

			mHandler.removeCallbacks(mytask);
			if (mTimer != null) {
				mTimer.cancel();
			}
			unregisterReceiver();
		}
	}

	/**
	 * Pauses playback and saves the current position through the listener or under the "httpurl"
	 * key; used when a stream ends while offline.
	 */
	public void pause() {
		mGLVideoView.pause();
		if (mOnSavePosListener != null) {
			mOnSavePosListener.setCurrentPosition(mHttpurl, mGLVideoView.getCurrentPosition());
		} else {
			SPUtils.put(this, getIntent().getExtras().getString("httpurl"),mGLVideoView.getCurrentPosition());
		}
	}

	@Override
	protected void onResume() {
		
		android.util.Log.e("TestPowerButton", "onResume " + System.currentTimeMillis());
	
		
		super.onResume();
		// After 500 ms a CHANGE_VIEW_POSITION message is sent to mHandler.
		rVRRelativelayoutL.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = CHANGE_VIEW_POSITION;
				mHandler.sendMessage(msg);
			}
		}, 500);

		isCurrentActicityVisiable = true;
		Config.gIsLoaded = true;
		Config.gIsConnectNetwork = isNetWorkConnected();
		// Third-party streams resume only with a network connection; offline they stay paused
		// until the network receiver calls getPosToResume.
		if (mIsFromThird) {
			if (Config.gIsConnectNetwork) {
				mGLVideoView.onResume();
				if (bIsplayWhenReady_onPause) {
					mGLVideoView.start();
				} else {
					mGLVideoView.pause();
				}
			} else {
				mGLVideoView.pause();
			}
		} else {
			mGLVideoView.onResume();
			if (bIsplayWhenReady_onPause) {
				mGLVideoView.start();
			} else {
				mGLVideoView.pause();
			}
		}
	
		// Refreshes the landscape screen size that onConfigurationChanged passes to GLVideoView.
		getRealSize();
	}

	@Override
	protected void onStop() {
	    android.util.Log.e("TestPowerButton", "onStop " + System.currentTimeMillis());
	    
		super.onStop();
		isCurrentActicityVisiable = false;
		
		// The position is saved under the shared "savePosKey", and isSavepos makes the next
		// playByUrl seek there. Playback is stopped here because onStart builds a new view on
		// return.
		if (mGLVideoView != null) {
			Integer position = mGLVideoView.getCurrentPosition();
			SPUtils.put(this, "savePosKey", position);
			isSavepos = true;
			mGLVideoView.pause();
			mGLVideoView.stopPlayback();
		}
		
		// The 3D panel device is closed on every stop, not only when finishing.
		panelControl.Close3dPanel(0);
		panelControl.CloseDevice();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 android.util.Log.e("TestPowerButton", "onDestory " + System.currentTimeMillis());
	}

	/**
	 * Unregisters each receiver that onCreate registered; it runs only from onPause when
	 * finishing, so it runs once per Activity.
	 */
	private void unregisterReceiver() {
		if (mCheckNetWorkReceiver != null) {
			unregisterReceiver(mCheckNetWorkReceiver);
		}
		if (mHeadsetPlugReceiver != null) {
			unregisterReceiver(mHeadsetPlugReceiver);
		}
		if (mSystemReceiver != null) {
			unregisterReceiver(mSystemReceiver);
		}
	}

	/**
	 * Back always finishes the Activity. Menu toggles the media controls and then still goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU && mGLVideoView != null) {
				mGLVideoView.toggleMediaControlsVisiblity();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Setters for external hooks. Each one replaces the Activity's built-in handling of its event
	 * for as long as it is non-null.
	 */
	public void setOnScreenScrollListener(OnScreenScrollListener listener) {
		mOnScreenScrollListener = listener;
	}

	private OnCheckNetworkListener mOnCheckNetworkListener;

	public void setOnCheckNetworkListener(OnCheckNetworkListener listener) {
		mOnCheckNetworkListener = listener;
	}

	public void setOnSavePosListener(OnSavePosListener listener) {
		mOnSavePosListener = listener;
	}

	private OnHeadsetPlugListener mOnHeadsetPlugListener;

	public void setOnHeadsetPlugListener(OnHeadsetPlugListener listener) {
		mOnHeadsetPlugListener = listener;
	}

	/**
	 * Player core callbacks drive the buffering UI and the net-speed sampling from the reported
	 * play state.
	 */
	private MDGPlayer.PlayerCoreEventListener mPlayerCoreEventListener = new MDGPlayer.PlayerCoreEventListener() {

		@Override
		public void onStateChanged(boolean playWhenReady, int playbackState) {
			// While playback is wanted and a remote source is buffering or preparing, the spinner
			// is shown and speed sampling switches to every 1 s.
			if (playWhenReady) {
				// show the loading view while the player is preparing or buffering
				if (!isLocalVideo && (playbackState == MDGPlayer.STATE_BUFFERING || playbackState == MDGPlayer.STATE_PREPARING)) {
					showLoading(true);
					if (mytask != null) {
						mytask.cancel();
					}
					// A new task is needed because Timer.schedule rejects a TimerTask that has
					// been cancelled.
					mytask = new MyTask();
					mTimer.schedule(mytask, 1000, 1000);
				}

			
			} else {
				// When playback is not wanted, sampling stops and queued speed messages are
				// dropped so stale text cannot reappear, and the loading UI is hidden.
				if (mytask != null) {
					mytask.cancel();
				}
				if (mHandler != null) {
					mHandler.removeMessages(SHOW_NET_SPEED);
				}
				showLoading(false);
			}
		}

		@Override
		public void onError(Exception e) {
			// Errors show a dialog only for list launches; for third-party launches this listener
			// shows nothing.
			if (!mIsFromThird) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MoviePlayerGLActivity.this);
				builder.setTitle(getResources().getIdentifier("error", "string", getPackageName()));
				// The dialog cannot be dismissed with Back, so OK is the only way out, and it
				// closes the player.
				builder.setCancelable(false);
				builder.setPositiveButton(
						getResources().getIdentifier("ok", "string", getPackageName()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
			}
		}

		@Override
		public void onVideoSizeChanged(int width, int height,
				int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		}
	};

	/**
	 * Counts as connected only when an active network exists and reports both connected and
	 * available.
	 */
	private boolean isNetWorkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected() && ni.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Resumes rendering and seeks to the stored stream position, then clears that entry so it is
	 * applied once. It does not call start.
	 */
	public void getPosToResume() {
		mGLVideoView.onResume();
		int pos;
		if(mOnSavePosListener != null){
			pos = mOnSavePosListener.getVideoPosition(mHttpurl);
			if (pos > 0) {
				mGLVideoView.seekTo(pos);
				mOnSavePosListener.setCurrentPosition(mHttpurl, 0);
			}
		}else if(getIntent().getExtras() != null){
				pos = (Integer) SPUtils.get(MoviePlayerGLActivity.this,getIntent().getExtras().getString("httpurl"), 0);
			if (pos > 0) {
				mGLVideoView.seekTo(pos);
				SPUtils.remove(MoviePlayerGLActivity.this, getIntent().getExtras().getString("httpurl"));
			}
		}
	}

}
