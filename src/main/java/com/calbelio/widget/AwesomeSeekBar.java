/*
 * Horizontal seek bar built from three inflated images: a background track, a progress image whose
 * width shows the progress, and a cursor pushed right by the same amount. Sizes are read once
 * after the first layout, and each progress change recomputes the pixel offset from progress,
 * maximum and track width. Touches are turned into progress from their x position and reported
 * through a SeekBar.OnSeekBarChangeListener, with a null SeekBar argument.
 */
package com.calbelio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calbelio.R;
import com.zaltatia.playercontroller.PlayTools;

public class AwesomeSeekBar extends RelativeLayout {
    private static final String TAG = "LevelBar";

    private ImageView mBackgroundBar;
    private ImageView mProgressBar;
    private ImageView mSeekCursor;
    private int mProgress;
    private int mMaxProgress;
    private int mSeekBarWidth;
    private int mCursorHeight;
    private int mProgressBarHeight;
    private Context mContext;
    private int mLastTouchX;
    private UIHandler mHandler;
    private SeekBar.OnSeekBarChangeListener mLevelBarChangeListener;

    public AwesomeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public AwesomeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        mHandler = new UIHandler(this);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_seek_bar, this);
        mBackgroundBar = (ImageView) findViewById(R.id.background_bar);
        mProgressBar = (ImageView) findViewById(R.id.progress_bar);
        mSeekCursor = (ImageView) findViewById(R.id.seek_cursor);

        // Measured sizes are zero until layout, so the track width and heights are captured in the
        // first global layout pass and the listener then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSeekBarWidth = mBackgroundBar.getMeasuredWidth();
                mCursorHeight = mSeekCursor.getMeasuredHeight();
                mProgressBarHeight = mBackgroundBar.getMeasuredHeight();

                // Redraws with the real width, since any setProgress before layout computed
                // offsets from a width of zero.
                invalidateProgress();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setMax(int max) {
        mMaxProgress = max;
    }

    public synchronized void setProgress(int progress) {
        mProgress = progress;

        invalidateProgress();
    }

    private void invalidateProgress() {
        // Offset in pixels: progress 30 of max 100 on a 400 px track gives 0.3 * 400 = 120, used
        // as both the cursor's left margin and the progress image's width.
        int width = (int) (((float) mProgress / mMaxProgress) * mSeekBarWidth);

        LayoutParams lpCursor = (LayoutParams) mSeekCursor.getLayoutParams();
        lpCursor.setMargins(width, 0, 0, 0);
        mSeekCursor.setLayoutParams(lpCursor);

        LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
        // The progress image takes the track's measured height so the filled part lines up with
        // the background.
        lp.height = mProgressBarHeight;
        lp.width = width;
        mProgressBar.setLayoutParams(lp);

        Log.d(TAG, "AwesomeSeekBar width =" + width + ", mCursorHeight =" + mCursorHeight + ", mSeekBarWidth =" + mSeekBarWidth);

    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mLevelBarChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "AwesomeSeekBar touch x =" + event.getX() + ", action =" + event.getAction());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = (int) event.getX();
                if (mLevelBarChangeListener != null) {
                    // The listener gets null in place of a SeekBar because this view is not one.
                    mLevelBarChangeListener.onStartTrackingTouch(null);
                }
                mSeekCursor.setPressed(true);
                break;

            case MotionEvent.ACTION_UP:

                //Force a update to show the progress widget
                mSeekCursor.setPressed(false);
                // The handler's message is called straight through handleMessage, so the update
                // runs at once on the touch thread; removeMessages only drops anything queued
                // earlier.
                mHandler.removeMessages(0);
                mLastTouchX = (int) event.getX();
                Message msg = mHandler.obtainMessage(0);
                msg.obj = event;
                // An up event always updates progress, even when the finger did not move far
                // enough to trigger a move update.
                mHandler.handleMessage(msg);

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves update progress only once x is more than 8 dp from the last handled
                // position, which limits redraws and listener calls while dragging.
                if (Math.abs(event.getX() - mLastTouchX) > PlayTools.dp2px(mContext, 8)) {
                    mHandler.removeMessages(0);
                    mLastTouchX = (int) event.getX();
                    msg = mHandler.obtainMessage(0);
                    msg.obj = event;
                    mHandler.handleMessage(msg);
                }
                break;
        }

        // Returning true claims the whole gesture so move and up events keep arriving here.
        return true;
    }

    private synchronized void updateProgress(MotionEvent event) {
        int width = (int) event.getX();
        // Maps touch x to progress: x 200 on a 400 px track with max 100 gives 50.
        int progress = (int) (((float) width / mSeekBarWidth) * mMaxProgress);
        // Touches left of the track give negative values and touches past its end exceed the
        // maximum, so the result is clamped to 0..max.
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }

        setProgress(progress);

        Log.d(TAG, "AwesomeSeekBar touch x =" + width + ", mProgress =" + progress + ", mMaxProgress =" + mMaxProgress);

        if (mLevelBarChangeListener != null) {
            mLevelBarChangeListener.onProgressChanged(null, progress, true);
            // Stop tracking is reported after the final progress change, mirroring the start call
            // made on down.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mLevelBarChangeListener.onStopTrackingTouch(null);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Static handler that only forwards a MotionEvent in msg.obj to updateProgress on the bar it
     * was built with.
     */
    private static class UIHandler extends Handler {
        private AwesomeSeekBar seekBar;

        public UIHandler(AwesomeSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void handleMessage(Message msg) {
            MotionEvent event = (MotionEvent) msg.obj;
            seekBar.updateProgress(event);
        }
    }
}
