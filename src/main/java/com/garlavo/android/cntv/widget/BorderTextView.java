/*
 * TextView that paints solid borders inside its padding on the sides chosen by bit flags. It uses
 * the same flag values as BorderLinearLayout, but has no highlighted set. Each border is as thick
 * as the padding on its side. Color and side setters redraw only on change.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderTextView extends TextView {

    /**
     * Flags combine with |, e.g. BORDER_VERTICAL is 2 | 8 = 10, which draws the top and bottom
     * borders.
     */
    public final static int BORDER_LEFT = 1;
    public final static int BORDER_TOP = 1 << 1;
    public final static int BORDER_RIGHT = 1 << 2;
    public final static int BORDER_BOTTOM = 1 << 3;
    public final static int BORDER_HORIZONTAL = BORDER_LEFT | BORDER_RIGHT;
    public final static int BORDER_VERTICAL = BORDER_TOP | BORDER_BOTTOM;

    private Paint mPaint;
    /**
     * Starts at 0, so no border is drawn until setBorders is called.
     */
    private int mBorders;

    public BorderTextView(final Context context) {
        super(context);
        initialize(context);
    }

    public BorderTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BorderTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void setColorResource(int id) {
        setColor(getResources().getColor(id));
    }

    public void setColor(int color) {
        if (mPaint.getColor() != color) {
            mPaint.setColor(color);
            invalidate();
        }
    }

    public void setBorders(int borders) {
        if (mBorders != borders) {
            mBorders = borders;
            invalidate();
        }
    }

    private void initialize(final Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first and the borders after it, so they land in the padding areas that
        // the text layout leaves free.
        super.onDraw(canvas);
        drawBorders(canvas, mBorders);
    }

    /**
     * A side with zero padding draws nothing. Example with width 120 and right padding 6: the rect
     * spans x 114 to 120 over the full height, and corners overlap with top or bottom borders.
     */
    private void drawBorders(final Canvas canvas, final int borders) {
        final int width = getWidth();
        final int height = getHeight();

        int padding;

        if ((borders & BORDER_LEFT) != 0) {
            padding = getPaddingLeft();
            if (padding > 0) {
                canvas.drawRect(0, 0, padding, height, mPaint);
            }
        }

        if ((borders & BORDER_TOP) != 0) {
            padding = getPaddingTop();
            if (padding > 0) {
                canvas.drawRect(0, 0, width, padding, mPaint);
            }
        }

        if ((borders & BORDER_RIGHT) != 0) {
            padding = getPaddingRight();
            if (padding > 0) {
                canvas.drawRect(width - padding, 0, width, height, mPaint);
            }
        }

        if ((borders & BORDER_BOTTOM) != 0) {
            padding = getPaddingBottom();
            if (padding > 0) {
                canvas.drawRect(0, height - padding, width, height, mPaint);
            }
        }
    }

}
