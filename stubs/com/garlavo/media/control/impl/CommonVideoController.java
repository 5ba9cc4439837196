// Stand-in for the maker's media SDK: the player's controls over a CommonVideoView (play/pause, seek bar,
// times, control bars, loading/message overlays, full screen, tap and drag gestures).
package com.garlavo.media.control.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.VideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds its parts in the inflated layout: the CommonVideoView (inside, around or next to it; one is
 * made when none is found), CommonControlBar children, a seek bar implementing SeekStateObserver /
 * SeekStateProvider, and views with the ids m_play_pause, m_full_screen, m_message_text,
 * m_loading_panel, m_current_time and m_total_time. Gestures: 1 = a tap shows/hides the bars
 * (on by default), 4 = a horizontal drag seeks.
 */
public class CommonVideoController extends FrameLayout implements VideoController {
    private static final int REFRESH_MS = 500, AUTO_HIDE_MS = 3000;

    protected CommonVideoView mVideoView;

    private MediaAnalytics mAnalytics;
    private MediaStrategy mStrategy = new MediaStrategy();
    private MediaControl.OnFullScreenChangedListener mFullScreenListener;
    private final List<CommonControlBar> mBars = new ArrayList<CommonControlBar>();
    private SeekStateObserver mSeekObserver;
    private final SeekState mSeekState = new SeekState();
    private View mPlayPause, mFullScreenButton, mLoadingPanel;
    private TextView mMessage, mPositionText, mDurationText;
    private boolean mFullScreen, mSupportFullScreenControls = true, mBarsShown = true, mDragging;
    private int mGestures = 1;
    private long mScrollSeek = -1;
    private ViewGroup mPlace; // where the player sits in the page while it fills the window
    private int mPlaceIndex;
    private ViewGroup.LayoutParams mPlaceParams;
    private final GestureDetector mGestureDetector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            onRefreshComponents();
            mHandler.postDelayed(this, REFRESH_MS);
        }
    };
    private final Runnable mAutoHide = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && !mDragging) hideControlBar();
        }
    };
    private final CommonVideoView.Listener mStateListener = new CommonVideoView.Listener() {
        @Override
        public void onStateChanged(int state) {
            boolean loading = state == CommonVideoView.PREPARING || state == CommonVideoView.BUFFERING
                    || state == CommonVideoView.SEEKING;
            if (mLoadingPanel != null) mLoadingPanel.setVisibility(loading ? VISIBLE : GONE);
            if (state == CommonVideoView.PLAYING) {
                if (mMessage != null) mMessage.setVisibility(GONE);
                scheduleAutoHide();
            }
            onControllerStateChanged(state);
            if (state == CommonVideoView.COMPLETED) {
                onCompletion();
            } else if (state == CommonVideoView.ERROR) {
                onError("Cannot play this video (error " + mVideoView.getLastError().what + ")");
            }
            onRefreshComponents();
        }
    };

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScrollSeek = -1;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if ((mGestures & 1) != 0) {
                    if (mBarsShown) hideControlBar(); else showControlBar();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if ((mGestures & 4) == 0 || e1 == null || !isInPlaybackState() || isLive() || getWidth() == 0) return false;
                float moved = e2.getX() - e1.getX();
                if (mScrollSeek < 0 && Math.abs(moved) < Math.abs(e2.getY() - e1.getY())) return false;
                long target = getCurrentPosition() + (long) (moved / getWidth() * getDuration());
                mScrollSeek = Math.max(0, Math.min(target, getDuration()));
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collect(this);
        mPlayPause = part("m_play_pause");
        mFullScreenButton = part("m_full_screen");
        mLoadingPanel = part("m_loading_panel");
        mMessage = (TextView) part("m_message_text");
        mPositionText = (TextView) part("m_current_time");
        mDurationText = (TextView) part("m_total_time");
        if (mPlayPause != null) mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) pauseMedia(); else resumeMedia();
                scheduleAutoHide();
            }
        });
        if (mFullScreenButton != null) mFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSupportFullScreenControls) setFullScreen(!mFullScreen);
            }
        });
    }

    private View part(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? findViewById(id) : null;
    }

    private void collect(View v) {
        if (v instanceof CommonControlBar) mBars.add((CommonControlBar) v);
        if (v instanceof SeekStateObserver && mSeekObserver == null) mSeekObserver = (SeekStateObserver) v;
        if (v instanceof SeekStateProvider) {
            ((SeekStateProvider) v).setOnSeekStateChangeListener(new SeekStateProvider.OnSeekStateChangeListener() {
                @Override
                public void onSeekStateChanged(SeekStateProvider provider, int state) {
                    mDragging = state != 0;
                    if (state == 0) {
                        if (isInPlaybackState() && !isLive()) seekTo((long) (provider.getPercent() * getDuration()));
                        scheduleAutoHide();
                    }
                }
            });
        }
        if (v instanceof ViewGroup && !(v instanceof CommonVideoView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i));
        }
    }

    private static CommonVideoView find(View v) {
        if (v instanceof CommonVideoView) return (CommonVideoView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CommonVideoView found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Binds the nearest CommonVideoView; with create, makes one when the layout has none. */
    private CommonVideoView bind(boolean create) {
        if (mVideoView == null) {
            CommonVideoView v = find(this);
            for (ViewParent p = getParent(); v == null && p instanceof View; p = p.getParent()) v = find((View) p);
            if (v == null && create) {
                v = new CommonVideoView(getContext(), null);
                addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (v != null) {
                mVideoView = v;
                v.setListener(mStateListener);
                v.setMediaAnalytics(mAnalytics);
                v.setFullScreen(mFullScreen);
            }
        }
        return mVideoView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bind(false);
        mHandler.post(mRefresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRefresh);
        mHandler.removeCallbacks(mAutoHide);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mScrollSeek >= 0) {
            seekTo(mScrollSeek);
            mScrollSeek = -1;
        }
        return handled || super.onTouchEvent(event);
    }

    private void scheduleAutoHide() {
        mHandler.removeCallbacks(mAutoHide);
        mHandler.postDelayed(mAutoHide, AUTO_HIDE_MS);
    }

    /** Called every half second while attached, and on each player state change. */
    protected void onRefreshComponents() {
        boolean playback = isInPlaybackState();
        long position = getCurrentPosition();
        int duration = getDuration();
        boolean pressed = mSeekObserver instanceof View && ((View) mSeekObserver).isPressed();
        if (mSeekObserver != null && !mDragging && !pressed) {
            mSeekState.live = isLive();
            mSeekState.available = playback && !mSeekState.live && duration > 0;
            mSeekState.percent = duration > 0 ? Math.min(1f, (float) position / duration) : 0f;
            mSeekObserver.onStateChanged(mSeekState);
        }
        if (mPlayPause != null) mPlayPause.setSelected(isPlaying());
        if (mPositionText != null) mPositionText.setText(playback ? format(position) : "");
        if (mDurationText != null) mDurationText.setText(playback && duration > 0 ? format(duration) : "");
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format("%02d:%02d", s / 60, s % 60);
    }

    /** state: 0 idle, 1 preparing, 2 buffering, 4 playing, 8 seeking, 16 paused, 32 completed, 64 error. */
    protected void onControllerStateChanged(int state) {
    }

    protected void onError(CharSequence message) {
        showMessage(message);
    }

    protected void onCompletion() {
        showControlBar();
    }

    public void showMessage() {
        if (mLoadingPanel != null) mLoadingPanel.setVisibility(GONE);
        if (mMessage != null) mMessage.setVisibility(TextUtils.isEmpty(mMessage.getText()) ? GONE : VISIBLE);
    }

    /** An empty message hides the message text. */
    public void showMessage(CharSequence message) {
        if (mMessage != null) mMessage.setText(message);
        if (mLoadingPanel != null) mLoadingPanel.setVisibility(GONE);
        if (mMessage != null) mMessage.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(CharSequence message) {
        if (mLoadingPanel != null) mLoadingPanel.setVisibility(VISIBLE);
        if (mMessage != null) {
            mMessage.setText(message);
            mMessage.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        }
    }

    public void showControlBar() {
        mBarsShown = true;
        for (CommonControlBar bar : mBars) bar.show(true);
        scheduleAutoHide();
    }

    public void hideControlBar() {
        mBarsShown = false;
        for (CommonControlBar bar : mBars) bar.show(false);
    }

    public void openMedia(MediaRequest request) {
        if (mMessage != null) mMessage.setVisibility(GONE);
        bind(true).openMedia(request);
    }

    public MediaRequest getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    public void pauseMedia() {
        if (mVideoView != null) mVideoView.pause();
    }

    public void resumeMedia() {
        if (mVideoView != null) mVideoView.resume();
    }

    public void releaseMedia() {
        if (mVideoView != null) mVideoView.release(false);
    }

    public void seekTo(long position) {
        if (mVideoView != null) mVideoView.seekTo(position);
    }

    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    public boolean isInPlaybackState() {
        return mVideoView != null && mVideoView.isInPlaybackState();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        boolean changed = mFullScreen != fullScreen;
        mFullScreen = fullScreen;
        if (changed) fillWindow(fullScreen);
        if (mVideoView != null) mVideoView.setFullScreen(fullScreen);
        if (mFullScreenButton != null) mFullScreenButton.setSelected(fullScreen);
        if (changed && mFullScreenListener != null) mFullScreenListener.onFullScreenChanged(fullScreen);
    }

    /** In full screen the player leaves its place in the page for the activity's whole content, and goes back to it after. */
    private void fillWindow(boolean fullScreen) {
        ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        if (fullScreen) {
            mPlace = (ViewGroup) getParent();
            mPlaceIndex = mPlace.indexOfChild(this);
            mPlaceParams = getLayoutParams();
            mPlace.removeView(this);
            content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            content.removeView(this);
            mPlace.addView(this, mPlaceIndex, mPlaceParams);
        }
    }

    /** Shows or hides the full-screen button; without it, full screen is left only by the app. */
    public void setSupportFullScreenControls(boolean support) {
        mSupportFullScreenControls = support;
        if (mFullScreenButton != null) mFullScreenButton.setVisibility(support ? VISIBLE : GONE);
    }

    public void addSupportedGestures(int gestures) {
        mGestures |= gestures;
    }

    public void removeSupportedGestures(int gestures) {
        mGestures &= ~gestures;
    }

    public void setOnFullScreenChangedListener(MediaControl.OnFullScreenChangedListener listener) {
        mFullScreenListener = listener;
    }

    public void setMediaAnalytics(MediaAnalytics analytics) {
        mAnalytics = analytics;
        if (mVideoView != null) mVideoView.setMediaAnalytics(analytics);
    }

    /** MediaPlayer picks its decoder itself; the preference is kept for the app to read back. */
    public MediaStrategy getMediaStrategy() {
        return mStrategy;
    }

    public void setMediaStrategy(MediaStrategy strategy) {
        mStrategy = strategy;
    }
}
