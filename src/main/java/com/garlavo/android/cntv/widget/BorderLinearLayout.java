/*
 * LinearLayout that paints solid borders inside its padding on chosen sides. It uses a second side
 * set while the view that supplies its state is focused or pressed. Sides are bit flags combined
 * with |, and each border is as thick as the padding on that side. Setters invalidate only when a
 * value actually changes.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class BorderLinearLayout extends LinearLayout {

    /**
     * Bit flags, e.g. BORDER_LEFT | BORDER_BOTTOM is 1 | 8 = 9, which draws the left and bottom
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
     * Sides drawn while highlighted; mBorders is used otherwise. Both start at 0, so nothing is
     * drawn until they are set.
     */
    private int mHighlightBorders;
    private int mBorders;

    public BorderLinearLayout(final Context context) {
        super(context);
        initialize(context);
    }

    public BorderLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void setColorResource(int id) {
        // The color resource is resolved to a color value immediately, so later resource changes
        // are not picked up.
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

    public void setHighlightBorders(int borders) {
        if (mHighlightBorders != borders) {
            mHighlightBorders = borders;
            invalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing after super.onDraw puts the borders over the background; children are drawn
        // later, over the borders.
        super.onDraw(canvas);
        final int borders;
        if (isHighlight()) {
            borders = mHighlightBorders;
        } else {
            borders = mBorders;
        }
        drawBorders(canvas, borders);
    }

    private void initialize(final Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        // ViewGroups skip onDraw by default, and without this call the borders would never be
        // painted.
        setWillNotDraw(false);
    }

    private boolean isHighlight() {
        View container = getStateContainer(this);
        return container.isFocused() || container.isPressed();
    }

    /**
     * Climbs parents while the view duplicates its parent's state, so focus and pressed are read
     * from the view that actually receives them. For example, if this view duplicates its parent
     * and the parent does not, the parent is checked.
     */
    private View getStateContainer(final View view) {
        View container = view;
        if (container.isDuplicateParentStateEnabled()) {
            final ViewParent viewParent = container.getParent();
            if (viewParent instanceof View) {
                container = getStateContainer((View) viewParent);
            }
        }
        return container;
    }

    /**
     * A side with zero padding draws nothing. Example with width 200, height 50 and left padding
     * 4: the left rect is (0,0)-(4,50). Adjacent sides overlap at the corners.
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
