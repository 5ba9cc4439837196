// Stand-in for the maker's SDK: com.garlavo.common.widget.MarkableSeekBar (a SeekBar that draws marks with popups).
package com.garlavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

/**
 * Draws the adapter's marks along the track. While the bar is touched within the adapter's offset of a
 * mark, that mark's popup content is shown above the bar.
 */
public class MarkableSeekBar extends SeekBar {
    public interface IMarksAdapter {
        boolean isEnabled();

        int getCount();

        Drawable getMark(int position);

        /** x of the mark within availableWidth, or -1 for none. */
        int getPosition(int position, int availableWidth);

        /** How near (px) a touch must come to a mark to show its popup. */
        int getOffset(int availableWidth);

        View getPopupContent(View current, int position, PopupLocation location);
    }

    /** Where a popup goes: x, y in window coordinates (the mark over the bar's top); LEFT puts it right of x. */
    public static class PopupLocation {
        private float mX, mY;
        private final int mCenter;
        private int mGravity = Gravity.LEFT;

        PopupLocation(float x, float y, int center) {
            mX = x;
            mY = y;
            mCenter = center;
        }

        /** The popup opens towards the wider side of the bar. */
        public void adjustHorizontally() {
            mGravity = mX <= mCenter ? Gravity.LEFT : Gravity.RIGHT;
        }

        public int getHorizontalGravity() {
            return mGravity;
        }

        /** Moves the popup's edge dx away from the mark (outwards) and dy down. */
        public void applyOffset(float dx, float dy) {
            mX += mGravity == Gravity.LEFT ? -dx : dx;
            mY += dy;
        }
    }

    private IMarksAdapter mAdapter;
    private PopupWindow mPopup;
    private int mPopupMark = -1;

    public MarkableSeekBar(Context context) {
        super(context);
    }

    public MarkableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkableSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(IMarksAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        dismissPopup();
        invalidate();
    }

    /** Half the thumb's width, so the thumb's centre can reach both ends of the track. */
    public void resetThumbOffset() {
        Drawable thumb = getThumb();
        setThumbOffset(thumb == null ? 0 : thumb.getIntrinsicWidth() / 2);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || !mAdapter.isEnabled()) return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight(), cy = getHeight() / 2;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            int x = mAdapter.getPosition(i, width);
            Drawable d = x < 0 ? null : mAdapter.getMark(i);
            if (d == null) continue;
            int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight(), left = getPaddingLeft() + x - w / 2;
            d.setBounds(left, cy - h / 2, left + w, cy - h / 2 + h);
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dismissPopup();
        } else if (mAdapter != null && mAdapter.isEnabled() && isEnabled()) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight(), near = -1, best = mAdapter.getOffset(width);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                int x = mAdapter.getPosition(i, width);
                int d = Math.abs(getPaddingLeft() + x - (int) event.getX());
                if (x >= 0 && d <= best) {
                    near = i;
                    best = d;
                }
            }
            if (near < 0) {
                dismissPopup();
            } else if (near != mPopupMark) {
                showPopup(near, getPaddingLeft() + mAdapter.getPosition(near, width));
            }
        }
        return ret;
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissPopup();
        super.onDetachedFromWindow();
    }

    private void showPopup(int mark, int x) {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        PopupLocation l = new PopupLocation(loc[0] + x, loc[1], loc[0] + getWidth() / 2);
        View content = mAdapter.getPopupContent(mPopup == null ? null : mPopup.getContentView(), mark, l);
        if (content == null) {
            dismissPopup();
            return;
        }
        content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int px = (int) (l.mGravity == Gravity.LEFT ? l.mX : l.mX - w), py = (int) l.mY - h;
        if (mPopup == null) mPopup = new PopupWindow(content, w, h);
        if (mPopup.getContentView() != content) mPopup.setContentView(content);
        if (mPopup.isShowing()) {
            mPopup.update(px, py, w, h);
        } else {
            mPopup.setWidth(w);
            mPopup.setHeight(h);
            mPopup.showAtLocation(this, Gravity.LEFT | Gravity.TOP, px, py);
        }
        mPopupMark = mark;
    }

    private void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) mPopup.dismiss();
        mPopupMark = -1;
    }
}
