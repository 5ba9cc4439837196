/*
 * Seek bar for the video controller that turns SeekBar touch events into numeric drag states for a
 * seek-state listener and shows a VideoController.SeekState as progress. The internal listener is
 * registered with the superclass at construction; the caller's own listener is set through
 * setOnSeekBarChangeListener_Stub and is called after each drag state is reported. Drag states are
 * 1 when a touch starts, 2 for each user progress change, and 0 when the touch ends.
 */
package com.garlavo.android.cntv.widget.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garlavo.android.cntv.R;
import com.garlavo.common.widget.MarkableSeekBar;
import com.garlavo.media.control.VideoController;

public class CNTVSeekBar extends MarkableSeekBar implements VideoController.SeekStateObserver, VideoController.SeekStateProvider
{

    /**
     * Pixel offsets read from the m_offsetX and m_offsetY attributes.
     */
    private int mOffsetX;
    private int mOffsetY;

    /**
     * Caller's listener, given every event after the drag state is reported.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener_Stub;
    private VideoController.SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener;
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
        {
            if ( fromUser )
            {
                // dragging
                notifyDraggingStateChanged( 2 );
            }
            if ( mOnSeekBarChangeListener_Stub != null )
            {
                mOnSeekBarChangeListener_Stub.onProgressChanged( seekBar, progress, fromUser );
            }
        }


        @Override
        public void onStartTrackingTouch( SeekBar seekBar )
        {
            // drag started
            notifyDraggingStateChanged( 1 );
            if ( mOnSeekBarChangeListener_Stub != null )
            {
                mOnSeekBarChangeListener_Stub.onStartTrackingTouch( seekBar );
            }
        }


        @Override
        public void onStopTrackingTouch( SeekBar seekBar )
        {
            // drag stopped
            notifyDraggingStateChanged( 0 );
            if ( mOnSeekBarChangeListener_Stub != null )
            {
                mOnSeekBarChangeListener_Stub.onStopTrackingTouch( seekBar );
            }
        }
    };

    public CNTVSeekBar ( Context context )
    {
        super( context );
        initialize( context, null );
    }


    public CNTVSeekBar ( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initialize( context, attrs );
    }


    public CNTVSeekBar ( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        initialize( context, attrs );
    }


    private void initialize ( Context context, AttributeSet attrs )
    {
        mOffsetX = 0;
        mOffsetY = 0;

        // Init styleable attrs first.
        initStyleable( context, attrs );

        // Registered with super so every touch and progress event passes through the drag-state
        // mapping first.
        super.setOnSeekBarChangeListener( mOnSeekBarChangeListener );
    }

    private void initStyleable( Context context, AttributeSet attrs )
    {
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.M_CommonSeekBar, 0, 0 );
        // Both offsets default to 0.
        mOffsetX = a.getDimensionPixelSize( R.styleable.M_CommonSeekBar_m_offsetX, mOffsetX );
        mOffsetY = a.getDimensionPixelSize( R.styleable.M_CommonSeekBar_m_offsetY, mOffsetY );
        a.recycle();
    }


    /* ========== Implement methods of interface SeekStateObserver. ========== */
    @Override
    public void onStateChanged ( VideoController.SeekState state )
    {
        boolean available = state.available;
        setEnabled( available );
        if (available) {
            // Example: max 1000 and percent 0.25 give progress 250; the cast truncates any
            // fraction.
            setProgress((int) (getMax() * state.percent));
        } else {
            // When seeking is unavailable the bar is disabled and pinned to the end for live
            // streams, otherwise to the start.
            setProgress(state.live ? getMax() : 0);
        }
    }


    /* ========== Implement methods of interface SeekStateProvider. ========== */
    @Override
    public float getPercent()
    {
        // The float cast avoids integer division: progress 250 of max 1000 returns 0.25.
        return (float) getProgress() / getMax();
    }


    @Override
    public void setOnSeekStateChangeListener( VideoController.SeekStateProvider.OnSeekStateChangeListener listener )
    {
        mOnSeekStateChangeListener = listener;
    }

    public void setOnSeekBarChangeListener_Stub ( SeekBar.OnSeekBarChangeListener listener )
    {
        mOnSeekBarChangeListener_Stub = listener;
    }

    /**
     * Does nothing until a listener is set; the state value is passed as is, with this bar as the
     * source.
     */
    private void notifyDraggingStateChanged( int draggingState )
    {
        if ( mOnSeekStateChangeListener != null )
        {
            mOnSeekStateChangeListener.onSeekStateChanged( this, draggingState );
        }
    }
}
