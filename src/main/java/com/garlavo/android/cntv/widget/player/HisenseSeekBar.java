/*
 * A seek bar that mirrors a video controller's seek state and reports the phases of a user drag.
 * Each constructor installs an internal listener on the superclass. Listeners set by callers are
 * kept and called after the drag phase is reported. Drag phases are sent as integers: 1 on touch
 * start, 2 on each user-driven progress change, and 0 on touch stop. Incoming seek state sets the
 * enabled flag and the progress, and getPercent reads the progress back as a fraction of max.
 */
package com.garlavo.android.cntv.widget.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garlavo.android.cntv.R;
import com.garlavo.common.widget.MarkableSeekBar;
import com.garlavo.media.control.VideoController;

public class HisenseSeekBar extends MarkableSeekBar implements VideoController.SeekStateObserver,
        VideoController.SeekStateProvider {

    private int mOffsetX;
    private int mOffsetY;
    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    /**
     * Caller's listener; while it is null, only drag phases are reported.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener_Stub;
    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user-driven changes count as dragging, so progress set from onStateChanged
                // does not report a drag phase.
                notifyDraggingStateChanged(2);
            }

            if(mOnSeekBarChangeListener_Stub!=null){
                mOnSeekBarChangeListener_Stub.onProgressChanged(seekBar,progress,fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);

            if(mOnSeekBarChangeListener_Stub!=null) {
                mOnSeekBarChangeListener_Stub.onStartTrackingTouch(seekBar);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);

            if(mOnSeekBarChangeListener_Stub!=null) {
                mOnSeekBarChangeListener_Stub.onStopTrackingTouch(seekBar);
            }
        }
    };

    /**
     * Only stores the listener, so the internal wrapper stays installed on the superclass and drag
     * phases keep flowing.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener_Stub = l;
    }


    public HisenseSeekBar(final Context context) {
        super(context);
        initialize(context, null);
    }

    public HisenseSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public HisenseSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        mOffsetX = 0;
        mOffsetY = 0;

        initStyleable(context, attrs);
        // Calls super because this class's override would only store the wrapper as the caller
        // listener.
        super.setOnSeekBarChangeListener(this.mOnSeekBarChangeListener);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekBar, 0, 0);

        // Both offsets stay 0 when the attribute is absent.
        mOffsetX =
                a.getDimensionPixelSize(R.styleable.M_CommonSeekBar_m_offsetX,
                        mOffsetX);
        mOffsetY =
                a.getDimensionPixelSize(R.styleable.M_CommonSeekBar_m_offsetY,
                        mOffsetY);
        a.recycle();
    }


    @Override
    public void onStateChanged(VideoController.SeekState state) {
        final boolean available = state.available;
        setEnabled(available);
        if (available) {
            // For example, a percent of 0.25 with max 100 gives progress 25; the cast truncates
            // any fraction.
            setProgress((int) (state.percent * getMax()));
        } else {
            // When seeking is unavailable, a live stream pins the thumb at the end; otherwise it
            // sits at the start.
            setProgress(state.live ? getMax() : 0);
        }
    }

    @Override
    public float getPercent() {
        // The float cast avoids integer division, so progress 25 of max 100 gives 0.25.
        return (float)(getProgress()) / getMax();
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener listener) {
        this.mOnSeekStateChangeListener = listener;
    }

    private void notifyDraggingStateChanged(int state) {
        if (mOnSeekStateChangeListener != null) {
            mOnSeekStateChangeListener.onSeekStateChanged(this, state);
        }
    }
}
