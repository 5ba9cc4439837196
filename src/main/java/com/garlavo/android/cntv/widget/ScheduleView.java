/*
 * Draws and scrolls a program grid by itself, keeping offsets in mScrollX and mScrollY instead of
 * the View scroll, so scrolled parts move by canvas translation while the header and indicator
 * column stay put. A GestureDetector turns drags into scrollTo calls, starts OverScroller flings
 * that computeScroll advances frame by frame, and sends taps to onTap, which walks the same row
 * layout as onDraw. scrollTo clamps to limits derived from the adapter and view size, so adapter,
 * data and size changes run it again. Nothing draws until both an adapter and a drawer are set.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

/**
 * A program grid: one row per channel, one cell per program, placed by its left and right edge
 * on a time axis. The header (time axis) stays on top and the indicator column (channels) on the
 * left while the grid scrolls both ways. The adapter gives the rows and cells, the drawer paints
 * them.
 */
public class ScheduleView extends View {

    private ScheduleAdapter mAdapter;
    private ScheduleDrawer mDrawer;
    private int mHeaderHeight, mIndicatorWidth, mDividerWidth, mDividerHeight;
    private final Paint mDividerPaint = new Paint();
    private OnCellClickListener mOnCellClickListener;
    private OnIndicatorClickListener mOnIndicatorClickListener;
    private int mScrollX, mScrollY;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touch down stops a running fling so the finger takes over at the current
                // position; returning true lets the detector report the later scroll, fling and
                // tap.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's distances are previous minus current position, so dragging left
                // gives a positive dx and brings later times into view.
                scrollTo(mScrollX + (int) dx, mScrollY + (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocities are negated because content flung left must raise the offset; the
                // bounds equal the limits scrollTo clamps to.
                mScroller.fling(mScrollX, mScrollY, (int) -vx, (int) -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
                // Starts the frames in which computeScroll advances the fling.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    public void setAdapter(ScheduleAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    public void setDrawer(ScheduleDrawer drawer) {
        mDrawer = drawer;
        invalidate();
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        invalidate();
    }

    public void setIndicatorWidth(int width) {
        mIndicatorWidth = width;
        invalidate();
    }

    /** The gap between two cells of a row. */
    public void setDividerWidth(int width) {
        mDividerWidth = width;
        invalidate();
    }

    /** The gap between two rows. */
    public void setDividerHeight(int height) {
        mDividerHeight = height;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        mOnCellClickListener = listener;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        mOnIndicatorClickListener = listener;
    }

    /**
     * Call after the adapter's rows or cells changed.
     */
    public void notifyDataSetChanged() {
        // Re-clamping here shrinks the offsets if the new data is smaller than the old.
        scrollTo(mScrollX, mScrollY);
        invalidate();
    }

    /**
     * Scrolls the grid, clamped to its size; x is on the time axis, y over the rows.
     */
    @Override
    public void scrollTo(int x, int y) {
        x = Math.max(0, Math.min(x, getMaxScrollX()));
        y = Math.max(0, Math.min(y, getMaxScrollY()));
        // Unchanged clamped offsets do nothing, so a fling pressing against a bound fires no
        // callbacks.
        if (x != mScrollX || y != mScrollY) {
            int oldX = mScrollX, oldY = mScrollY;
            mScrollX = x;
            mScrollY = y;
            // Called by hand because the View's own scroll never changes here; NLScheduleView
            // depends on this call.
            onScrollChanged(x, y, oldX, oldY);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends, which ends the frame loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A larger view leaves less to scroll, so the offsets are clamped again.
        scrollTo(mScrollX, mScrollY);
    }

    private int getMaxScrollX() {
        // The axis length minus the width left beside the indicator: an axis of 3000 in a 1080
        // wide view with a 200 wide indicator gives 3000 - 880 = 2120; a shorter axis gives 0.
        return mAdapter == null ? 0 : Math.max(0, mAdapter.getWidth() - (getWidth() - mIndicatorWidth));
    }

    private int getMaxScrollY() {
        int height = 0;
        if (mAdapter != null) {
            // Every row counts with one divider below it, the last one included, matching how
            // onDraw and onTap step from row to row.
            for (int i = 0; i < mAdapter.getRowsCount(); i++) height += mAdapter.getRowHeight(i) + mDividerHeight;
        }
        // Rows totalling 2000 with dividers, in a 1000 high view under a 100 high header, can
        // scroll 2000 - 900 = 1100.
        return Math.max(0, height - (getHeight() - mHeaderHeight));
    }

    private void onTap(int x, int y) {
        // Taps on the header or on the corner above the indicator column are ignored.
        if (mAdapter == null || y < mHeaderHeight) return;
        int top = mHeaderHeight - mScrollY;
        for (int i = 0; i < mAdapter.getRowsCount(); i++) {
            int bottom = top + mAdapter.getRowHeight(i);
            if (y >= top && y < bottom) {
                // The indicator column never scrolls sideways, so its hit test uses the raw x.
                if (x < mIndicatorWidth) {
                    if (mOnIndicatorClickListener != null) mOnIndicatorClickListener.onIndicatorClick(this, mAdapter.getRow(i));
                } else {
                    // With a 200 wide indicator and mScrollX 500, a tap at x 350 lands at 650 on
                    // the time axis.
                    int contentX = x - mIndicatorWidth + mScrollX;
                    Cell[] cells = mAdapter.getCells(i);
                    if (cells != null && mOnCellClickListener != null) {
                        for (Cell cell : cells) {
                            // Right edges are exclusive, so a tap on an edge shared by two cells
                            // goes to the later one.
                            if (contentX >= cell.getLeft() && contentX < cell.getRight()) {
                                mOnCellClickListener.onCellClick(this, cell);
                                break;
                            }
                        }
                    }
                }
                return;
            }
            // A tap on a divider between rows lies outside both rows and matches nothing.
            top = bottom + mDividerHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null || mDrawer == null) return;
        final int viewWidth = getWidth(), viewHeight = getHeight();
        final ScheduleDrawer drawer = mDrawer;

        // Rows: background, cells with their dividers, then the indicator on the left.
        int top = mHeaderHeight - mScrollY;
        // Rows scrolled above the header are still stepped over to reach the visible ones; the
        // first row starting below the view ends the loop.
        for (int i = 0; i < mAdapter.getRowsCount() && top < viewHeight; i++) {
            final int rowHeight = mAdapter.getRowHeight(i);
            // The clip top is raised to the header, so a partly scrolled row is cut off at its
            // edge.
            if (top + rowHeight > mHeaderHeight) {
                final Row row = mAdapter.getRow(i);
                canvas.save();
                canvas.clipRect(mIndicatorWidth, Math.max(top, mHeaderHeight), viewWidth, top + rowHeight);
                // After this the origin is the start of the time axis at the row's top, so cells
                // are placed by their raw edges.
                canvas.translate(mIndicatorWidth - mScrollX, top);
                drawer.width = mAdapter.getWidth();
                drawer.height = rowHeight;
                drawer.drawRowBackground(canvas, row);
                Cell[] cells = mAdapter.getCells(i);
                if (cells != null) {
                    for (Cell cell : cells) {
                        // Cells wholly outside mScrollX to mScrollX plus the view width are
                        // skipped; any part drawn past the visible area is cut by the row clip.
                        if (cell.getRight() < mScrollX || cell.getLeft() > mScrollX + viewWidth) continue;
                        canvas.save();
                        canvas.translate(cell.getLeft(), 0);
                        // Clipping to the cell keeps whatever the drawer paints inside its own
                        // program.
                        canvas.clipRect(0, 0, cell.getRight() - cell.getLeft(), rowHeight);
                        drawer.width = cell.getRight() - cell.getLeft();
                        drawer.height = rowHeight;
                        drawer.drawCell(canvas, cell, row, false);
                        canvas.restore();
                        // Drawn after the cell's clip is restored, the divider covers the cell's
                        // last mDividerWidth pixels, so it takes room from the cell rather than
                        // sitting between cells.
                        canvas.drawRect(cell.getRight() - mDividerWidth, 0, cell.getRight(), rowHeight, mDividerPaint);
                    }
                }
                canvas.restore();

                canvas.save();
                // Drawn after the cells so the column covers any cell scrolled under it; it moves
                // only vertically.
                canvas.clipRect(0, Math.max(top, mHeaderHeight), mIndicatorWidth, top + rowHeight);
                canvas.translate(0, top);
                drawer.width = mIndicatorWidth;
                drawer.height = rowHeight;
                drawer.drawIndicator(canvas, row, false);
                canvas.restore();
            }
            top += rowHeight;
            // The row's bottom divider spans the full width, indicator included, and is skipped
            // while above the header.
            if (top >= mHeaderHeight) canvas.drawRect(0, top, viewWidth, top + mDividerHeight, mDividerPaint);
            top += mDividerHeight;
        }

        // The header over the grid, then the corner over both.
        canvas.save();
        // Painted after the rows so it covers rows scrolled up beneath it; it moves only
        // horizontally.
        canvas.clipRect(mIndicatorWidth, 0, viewWidth, mHeaderHeight);
        canvas.translate(mIndicatorWidth - mScrollX, 0);
        drawer.width = mAdapter.getWidth();
        drawer.height = mHeaderHeight;
        // With mScrollX 500, a 1080 wide view and a 200 wide indicator, the visible span passed is
        // 500 to 1380.
        drawer.drawHeader(canvas, mScrollX, mScrollX + viewWidth - mIndicatorWidth);
        canvas.restore();

        canvas.save();
        // No other part draws here: the header starts right of the indicator column and rows start
        // below the header.
        canvas.clipRect(0, 0, mIndicatorWidth, mHeaderHeight);
        drawer.width = mIndicatorWidth;
        drawer.height = mHeaderHeight;
        drawer.drawTitle(canvas, mIndicatorWidth, mHeaderHeight, false);
        canvas.restore();

        // The foreground is painted last over the whole view, with no clip or translation.
        drawer.width = viewWidth;
        drawer.height = viewHeight;
        drawer.drawForeground(canvas, viewWidth, viewHeight);
    }

    /** A row of the grid (a channel). */
    public interface Row {
    }

    /** A cell of a row (a program), by its edges on the time axis. */
    public interface Cell {
        /**
         * Edges are in time-axis units from its start; taps treat the right edge as exclusive.
         */
        int getLeft();

        int getRight();
    }

    public interface OnCellClickListener {
        void onCellClick(ScheduleView view, Cell cell);
    }

    public interface OnIndicatorClickListener {
        void onIndicatorClick(ScheduleView view, Row row);
    }

    /**
     * getRowHeight is called for every row on each scroll clamp, tap and draw.
     */
    public abstract static class ScheduleAdapter {
        /** The length of the time axis. */
        public abstract int getWidth();

        public abstract int getRowsCount();

        public abstract int getRowHeight(int row);

        public abstract Row getRow(int row);

        public abstract Cell[] getCells(int row);
    }

    /**
     * Paints the parts of the grid. Before each call, width and height hold the size of the part
     * being drawn, and the canvas origin is its top-left corner (for the header: the start of the
     * time axis).
     */
    public abstract static class ScheduleDrawer {
        /**
         * The same fields serve every part, so outside a draw call they hold whatever the last
         * part left.
         */
        protected int width, height;

        protected abstract void drawTitle(Canvas canvas, int width, int height, boolean selected);

        protected abstract void drawIndicator(Canvas canvas, Row row, boolean selected);

        /**
         * scrollX and right are the visible part of the time axis.
         */
        protected abstract void drawHeader(Canvas canvas, int scrollX, int right);

        protected abstract void drawForeground(Canvas canvas, int width, int height);

        protected abstract void drawRowBackground(Canvas canvas, Row row);

        protected abstract void drawCell(Canvas canvas, Cell cell, Row row, boolean selected);
    }
}
