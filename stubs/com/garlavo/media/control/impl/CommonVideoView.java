// Stand-in for the maker's media SDK: plays a MediaRequest's URL with Android's MediaPlayer on a SurfaceView.
package com.garlavo.media.control.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.HashMap;
import java.util.Map;

public class CommonVideoView extends FrameLayout implements MediaControl {
    // Player states as passed to CommonVideoController.onControllerStateChanged.
    static final int IDLE = 0, PREPARING = 1, BUFFERING = 2, PLAYING = 4, SEEKING = 8, PAUSED = 16,
            COMPLETED = 32, ERROR = 64;
    private static final String TAG = "CommonVideoView";

    interface Listener {
        void onStateChanged(int state);
    }

    private final MediaConfigurator mConfigurator = new MediaConfigurator(0);
    private SurfaceHolder mHolder;
    private MediaPlayer mPlayer;
    private MediaRequest mRequest;
    private MediaAnalytics mAnalytics, mTrackerOwner;
    private MediaAnalytics.MediaTracker mTracker;
    private MediaError mLastError;
    private Listener mListener;
    private int mState = IDLE;
    private boolean mPrepared;
    private boolean mFullScreen;
    private long mPendingSeek = -1;
    private long mOpenTime;
    private long mBufferStart;

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                if (mPlayer != null) mPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
                if (mPlayer != null) mPlayer.setDisplay(null);
            }
        });
        addView(surface, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void onFullScreenChanged(boolean fullScreen) {
    }

    void setFullScreen(boolean fullScreen) {
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            onFullScreenChanged(fullScreen);
        }
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    void setMediaAnalytics(MediaAnalytics analytics) {
        mAnalytics = analytics;
    }

    int getState() {
        return mState;
    }

    void openMedia(MediaRequest request) {
        release(true);
        mRequest = request;
        mLastError = null;
        mTrackerOwner = mAnalytics;
        mTracker = mAnalytics != null ? mAnalytics.createTracker(this) : null;
        if (mTracker != null) {
            mTracker.trackOpen();
            mTracker.trackPreparing();
        }
        setState(PREPARING);
        mOpenTime = SystemClock.elapsedRealtime();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mPlayer) return;
                mPrepared = true;
                if (mTracker != null) {
                    mTracker.trackPrepared(SystemClock.elapsedRealtime() - mOpenTime);
                    Map<String, String> codec = new HashMap<String, String>();
                    codec.put("videoWidth", String.valueOf(mp.getVideoWidth()));
                    codec.put("videoHeight", String.valueOf(mp.getVideoHeight()));
                    mTracker.trackCodecInformationReady(codec);
                }
                mp.start();
                setState(PLAYING);
                if (mPendingSeek > 0) seekTo(mPendingSeek);
                mPendingSeek = -1;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mPlayer || mState == ERROR) return;
                if (mTracker != null) mTracker.trackCompletion();
                setState(COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mPlayer) fail(what, "what=" + what + " extra=" + extra, true);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != mPlayer) return false;
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mBufferStart = SystemClock.elapsedRealtime();
                    setState(BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mState == BUFFERING) {
                    if (mTracker != null) mTracker.trackOnBufferTime(SystemClock.elapsedRealtime() - mBufferStart);
                    setState(mp.isPlaying() ? PLAYING : PAUSED);
                }
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp != mPlayer) return;
                if (mTracker != null) mTracker.trackSeekCompleted();
                if (mState == SEEKING) setState(mp.isPlaying() ? PLAYING : PAUSED);
            }
        });
        try {
            player.setDataSource(request.getDataSource());
            if (mHolder != null) player.setDisplay(mHolder);
            player.prepareAsync();
        } catch (Exception e) {
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e), false);
        }
    }

    private void fail(int what, String message, boolean fromMediaPlayer) {
        Log.w(TAG, "playback failed: " + message);
        mLastError = new MediaError(what, message);
        mPrepared = false;
        if (mTracker != null) mTracker.trackError(fromMediaPlayer);
        setState(ERROR);
    }

    void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            if (mTracker != null) mTracker.trackPause(false);
            setState(PAUSED);
        }
    }

    void resume() {
        if (mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
            if (mTracker != null) mTracker.trackResume(true);
            setState(PLAYING);
        }
    }

    /** Releases the player; openingMedia tells the trackers that another media opens next. */
    void release(boolean openingMedia) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mTracker != null) {
            mTracker.trackReset(openingMedia);
            mTracker.trackRelease(openingMedia);
            mTrackerOwner.destroyTracker(mTracker);
            mTracker = null;
        }
        mPrepared = false;
        mPendingSeek = -1;
        if (!openingMedia) {
            mRequest = null;
            setState(IDLE);
        }
    }

    /** Before the media is prepared, the position is kept and applied once it is. */
    public void seekTo(long position) {
        if (mPrepared && !isLive()) {
            if (mTracker != null) mTracker.trackSeek(position);
            setState(SEEKING);
            mPlayer.seekTo((int) position);
        } else if (mPlayer != null) {
            mPendingSeek = position;
        }
    }

    boolean isInPlaybackState() {
        return mPrepared;
    }

    private void setState(int state) {
        mState = state;
        if (MediaLog.isDebugging()) Log.d(TAG, "state " + state + " " + (mRequest != null ? mRequest.getDataSource() : ""));
        if (mListener != null) mListener.onStateChanged(state);
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mRequest;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mConfigurator;
    }

    @Override
    public boolean isLive() {
        return mRequest != null && mRequest.getDataSourceType() == 2;
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : Math.max(mPendingSeek, 0);
    }

    /** 0 while unknown: before prepared, and for live streams. */
    @Override
    public int getDuration() {
        return mPrepared && !isLive() ? Math.max(mPlayer.getDuration(), 0) : 0;
    }

    /** MediaPlayer reports none of these figures. */
    @Override
    public long getBytesLoaded() {
        return 0;
    }

    @Override
    public int getDropFrameCount() {
        return 0;
    }

    @Override
    public String getMultiCDNBytesString() {
        return null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return null;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return null;
    }

    @Override
    public MediaError getLastError() {
        return mLastError;
    }
}
