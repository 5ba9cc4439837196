// Stand-in for the native stereo player engine MDGPlayer (decoder and GL renderer): plays through android.media.MediaPlayer and draws no stereo picture.
package com.zaltatia.playerinterface;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives an android.media.MediaPlayer: open sets the source and prepares asynchronously, and
 * MediaPlayer's callbacks move mState through the STATE_ constants and notify the registered
 * listeners. A seek or pause made before preparation is kept in mPendingSeek and mPlayWhenReady
 * and applied once prepared. Because prepared() counts BUFFERING and later states, position and
 * duration read 0 until then. The stereo settings and GL callbacks do nothing, except that each
 * frame clears the color buffer.
 */
public class MDGPlayer implements StereoPlayerControl, GLSurfaceView.Renderer {

    public interface OnCompletionListener {
        void onCompletion(MDGPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MDGPlayer mp);
    }

    public interface PlayerCoreEventListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnCompletionListener mCompletionListener;
    private OnPreparedListener mPreparedListener;
    private PlayerCoreEventListener mEventListener;
    private MediaPlayer.OnBufferingUpdateListener mBufferingListener;
    private int mState = STATE_IDLE;
    private int mBufferPercent;
    private int mPendingSeek;
    private boolean mPlayWhenReady = true;
    private boolean mReleased;

    public MDGPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPendingSeek > 0) {
                    mp.seekTo(mPendingSeek);
                }
                if (mPlayWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(MDGPlayer.this);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(MDGPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercent = percent;
                if (mBufferingListener != null) {
                    mBufferingListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mEventListener != null) {
                    mEventListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setPlayerCoreEventListener(PlayerCoreEventListener listener) {
        mEventListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mBufferingListener = listener;
    }

    /** MediaPlayer finds the stream type (HLS, file, ...) itself. */
    public void open(String path, int streamType) {
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            error(e);
        }
    }

    public void release() {
        mReleased = true;
        mState = STATE_IDLE;
        mPlayer.release();
    }

    public boolean isReleased() {
        return mReleased;
    }

    private boolean prepared() {
        return mState >= STATE_BUFFERING;
    }

    private void setState(int state) {
        mState = state;
        if (mEventListener != null) {
            mEventListener.onStateChanged(mPlayWhenReady, state);
        }
    }

    private void error(Exception e) {
        if (mEventListener != null) {
            mEventListener.onError(e);
        }
    }

    @Override
    public void start() {
        mPlayWhenReady = true;
        if (prepared()) {
            mPlayer.start();
        }
        setState(mState);
    }

    @Override
    public void pause() {
        mPlayWhenReady = false;
        if (prepared()) {
            mPlayer.pause();
        }
        setState(mState);
    }

    @Override
    public int getDuration() {
        return prepared() ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (prepared()) {
            mPlayer.seekTo(position);
        } else {
            mPendingSeek = position;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared() && mPlayer.isPlaying();
    }

    @Override
    public boolean isPrepareing() {
        return mState == STATE_PREPARING;
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercent;
    }

    // The stereo settings below shape the native picture; this stand-in draws none.
    @Override
    public void setVideoMode(Utils.VideoMode mode) {
    }

    @Override
    public void setPlayMode(Utils.PlayMode which) {
    }

    @Override
    public void setDepth(int value) {
    }

    @Override
    public void correctionDistortion(float x, float y) {
    }

    @Override
    public void rePoistionVR(float leftx, float lefty, float rightx, float righty, boolean isLastStep) {
    }

    @Override
    public void setLocker(boolean islock) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
