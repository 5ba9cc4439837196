/*
 * Horizontal strip of equal-width text titles that scrolls sideways and keeps one item selected,
 * highlighting it and the item under the finger. An adapter supplies the count, the shared item
 * width and each title, and notifyDataSetChanged turns them into the total content width that
 * scrolling is clamped to. Touch input either marks an item as pressed and selects it on release,
 * or, past the touch slop, drags and flings through a Scroller that computeScroll advances each
 * frame. Selection changes go through one private setCurrentItem, which asks the listener first
 * and is deferred until the first layout has run.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

import com.garlavo.android.cntv.component.SortedRecycleBin;

public class TitleView extends ViewGroup {

    /**
     * Length in milliseconds of an animated scroll to a newly selected item.
     */
    private static final int SCROLL_DURATION = 500;

    /**
     * Minimum milliseconds between two selection scrolls for the second one to be animated; closer
     * calls jump straight to the target.
     */
    private static final int ANIMATED_SCROLL_GAP = 250;

    private static final int INVALID_POINTER = -1;

    private static final int[] PRESSED_STATE_SET;

    private static final int DEFAULT_TEXT_SIZE = 14;

    private static final int DEFAULT_TEXT_COLOR_NORMAL = 0xff000000;

    private static final int DEFAULT_TEXT_COLOR_SELECTED = 0xff444444;

    private static final int DEFAULT_TEXT_COLOR_PRESSED = 0xffffffff;

    private static final int DEFAULT_TEXT_COLOR_PRESSED_SELECTED = 0xffffffff;

    static {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.measureText("H");
        PRESSED_STATE_SET = new int[] {
                android.R.attr.state_pressed
        };
    }

    /**
     * Scratch rectangle reused for text bounds and drawable padding so drawing allocates nothing.
     */
    private final Rect mTempRect = new Rect();

    private int mNormalTextColor;

    private int mPressedTextColor;

    private int mSelectedTextColor;

    private int mPressedSelectedTextColor;

    private int mDividerResource;

    private int mDividerWidth;

    private Paint mPaint;

    private Scroller mScroller;

    private int mMinimumVelocity;

    private int mMaximumVelocity;

    private int mTouchSlop;

    /**
     * Animation clock time of the last non-deferred selection scroll, compared against
     * ANIMATED_SCROLL_GAP.
     */
    private long mLastScroll;

    private Drawable mDivider;

    private TitleAdapter mTitleAdapter;

    /**
     * Index of the item under the finger, or -1 when none is pressed.
     */
    private int mPressed;

    private int mCurrent;

    private int mCount;

    private int mWidth;

    /**
     * Total content width: every item plus the dividers between them, with no divider after the
     * last one.
     */
    private int mMaxScroll;

    /**
     * Mirror of the view's horizontal scroll offset, kept in step by onScrollChanged.
     */
    private int mScroll;

    /**
     * True from construction until the first onLayout; while set, selection changes are only
     * recorded and a layout is requested.
     */
    private boolean mLayoutDirty;

    private VelocityTracker mVelocityTracker;

    private int mActivePointerId;

    private float mLastMotionX;

    private boolean mDragging;

    private RecycleBin mRecycleBin;

    private Drawable mItemBackgroundDrawable;

    private int mItemTopPadding;

    private int mItemBottomPadding;

    private int mItemBackgroundResource;

    private OnTitleChangeListener mTitleChangeListener;

    /**
     * Supplies the titles; getWidth is the single width used for every item.
     */
    public interface TitleAdapter {
        int getCount();

        int getWidth();

        String getTitle(int position);
    }

    public TitleView(Context context) {
        super(context);
        initialize(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Horizontal padding is forced to zero because drawing and hit testing place item 0 at x = 0;
     * only top and bottom padding apply.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(0, top, 0, bottom);
    }

    /**
     * Re-applies the current selection without animation on the first layout or whenever the
     * bounds change, so the selected item is positioned against the real view width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean layoutDirty = this.mLayoutDirty;
        this.mLayoutDirty = false;
        if(changed || layoutDirty) {
            setCurrentItem(mCurrent, false, true, false);
        }
    }

    /**
     * Draws only the visible items. With item width 100 and divider 2 (gap 102) and scroll 250,
     * drawing starts at item 250 / 102 = 2, minx is 46, and the canvas is shifted by 204 so posx 0
     * lands at item 2's real position; the loop stops at the last item or once posx passes the
     * right edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isValid()) {
            return;
        }
        // A divider is drawn only when there is a drawable and a positive width for it.
        boolean draw_divider = mDividerWidth > 0 && mDivider != null;
        int scroll = this.mScroll;
        int gap = this.mWidth + this.mDividerWidth;
        int last = this.mCount - 1;

        int minx = scroll % gap;
        int maxx = minx + getWidth();

        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();

        int item_top = top + mItemTopPadding;
        int item_bottom = bottom - mItemBottomPadding;

        float center_x = mWidth / 2.0F;
        float center_y = (item_top + item_bottom) / 2.0F;
        // The view's own scroll already moves the canvas by -scroll; this shift cancels all but
        // minx, so items are laid out from the first visible one.
        canvas.translate(scroll - minx, 0.0F);
        canvas.clipRect(0, top, maxx, bottom);

        for(int i = scroll / gap, size = this.mCount, posx = 0; i < size && posx < maxx; ++i, posx += gap) {
            int[] state;
            int text_color;
            // The selected and pressed flags combine into one of four drawable states and four
            // text colours.
            if(i == mCurrent) {
                if(i == mPressed) {
                    state = PRESSED_SELECTED_STATE_SET;
                    text_color = mPressedSelectedTextColor;
                } else {
                    state = SELECTED_STATE_SET;
                    text_color = mSelectedTextColor;
                }
            } else if(i == mPressed) {
                state = PRESSED_STATE_SET;
                text_color = mPressedTextColor;
            } else {
                state = EMPTY_STATE_SET;
                text_color = mNormalTextColor;
            }
            if(mItemBackgroundDrawable != null) {
                mItemBackgroundDrawable.setState(state);
                mItemBackgroundDrawable.setBounds(posx, top, posx + mWidth, bottom);
                mItemBackgroundDrawable.draw(canvas);
            }
            // Titles come from the recycle bin, which creates them through the adapter; a null
            // title leaves only the background and divider.
            String name = mRecycleBin.next(i);
            if(name != null) {
                mPaint.setColor(text_color);
                mPaint.getTextBounds(name, 0, name.length(), mTempRect);
                // Text is centred horizontally by the paint's CENTER alignment and vertically by
                // moving the baseline down half the measured text height from the item centre.
                canvas.drawText(name, posx + center_x, center_y + (mTempRect.bottom - mTempRect.top) / 2F, mPaint);
            }
            if(draw_divider && i != last) {
                mDivider.setBounds(posx + mWidth, item_top, posx + gap, item_bottom);
                mDivider.draw(canvas);
            }
        }
        // Called once after each draw pass, after every visible title has been requested with
        // next.
        this.mRecycleBin.recycle();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return true;
        }
        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        int index, pos;
        float x;
        switch(action) {
            case MotionEvent.ACTION_DOWN: {
                x = event.getX();
                mLastMotionX = x;
                mActivePointerId = event.getPointerId(0);
                // A touch during a running scroll or fling stops it and starts dragging at once,
                // with no item pressed.
                if(!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mDragging = true;
                    requestDisallowParentInterceptTouchEvent();
                    pos = -1;
                } else {
                    mDragging = false;
                    if(!isValid()) {
                        pos = -1;
                    } else {
                        // Hit test in content coordinates: x 30 at scroll 250 with gap 102 gives
                        // (30 + 250) / 102 = item 2; setPressed clamps results past the last item.
                        pos = ((int) x + mScroll) / (mWidth + mDividerWidth);
                    }
                }
                setPressed(pos);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(mDragging) {
                    index = event.findPointerIndex(mActivePointerId);
                    x = event.getX(index);
                    // Whole-pixel delta; the last X is updated only when at least one pixel was
                    // applied, so smaller movements accumulate.
                    pos = (int) (mLastMotionX - x);
                    if(pos != 0) {
                        mLastMotionX = x;
                        scroll(mScroll + pos);
                    }
                } else if(isValid() && mActivePointerId != INVALID_POINTER) {
                    index = event.findPointerIndex(mActivePointerId);
                    x = event.getX(index);
                    int delta = (int) Math.abs(x - mLastMotionX);
                    // Movement past the paging touch slop turns a press into a drag, cancels the
                    // pressed highlight and keeps the parent from taking over.
                    if(delta > mTouchSlop) {
                        mDragging = true;
                        mLastMotionX = x;
                        requestDisallowParentInterceptTouchEvent();
                        setPressed(-1);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if(mDragging) {
                    if(isValid()) {
                        pos = computeCurrentVelocity();
                        if(Math.abs(pos) > mMinimumVelocity) {
                            // Velocity is negated because moving the finger right must decrease
                            // the scroll offset.
                            fling(-pos);
                        }
                    }
                    mDragging = false;
                    mActivePointerId = INVALID_POINTER;
                    if(mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                } else {
                    // A release without dragging selects the pressed item with animation and
                    // reports it to the listener as a click.
                    pos = this.mPressed;
                    setPressed(-1);
                    if(pos >= 0) {
                        setCurrentItem(pos, true, false, true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mDragging = false;
                mActivePointerId = INVALID_POINTER;
                setPressed(-1);
                if(mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                break;
            }
        }
        return true;
    }

    /**
     * Advances an active scroll or fling one frame; scroll goes through scrollTo, so each position
     * is clamped to the content.
     */
    @Override
    public void computeScroll() {
        if(mScroller.computeScrollOffset()) {
            scroll(mScroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        this.mScroll = l;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Every scroll request is clamped to the content range and skipped when the offset would not
     * change.
     */
    @Override
    public void scrollTo(int x, int y) {
        x = clamp(x);
        if(x != this.mScroll) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Animates only once the first layout has happened; before that the choice is applied at
     * layout time.
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, !mLayoutDirty);
    }

    public void setCurrentItem(int item, boolean smooth) {
        setCurrentItem(item, smooth, false, false);
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    /**
     * Reads the normal, pressed, selected and pressed-selected colours from the list, falling back
     * to the defaults for states it lacks, and redraws only if any of the four changed.
     */
    public void setTextColor(ColorStateList colors) {
        if(colors == null) {
            throw new NullPointerException("Colors cannot be null.");
        }
        boolean changed = false;
        int color = colors.getColorForState(EMPTY_STATE_SET, DEFAULT_TEXT_COLOR_NORMAL);
        if(color != mNormalTextColor) {
            changed = true;
            mNormalTextColor = color;
        }
        color = colors.getColorForState(PRESSED_STATE_SET, DEFAULT_TEXT_COLOR_PRESSED);
        if(color != mPressedTextColor) {
            changed = true;
            mPressedTextColor = color;
        }
        color = colors.getColorForState(SELECTED_STATE_SET, DEFAULT_TEXT_COLOR_SELECTED);
        if(color != mSelectedTextColor) {
            changed = true;
            mSelectedTextColor = color;
        }
        color = colors.getColorForState(PRESSED_SELECTED_STATE_SET, DEFAULT_TEXT_COLOR_PRESSED_SELECTED);
        if(color != mPressedSelectedTextColor) {
            changed = true;
            mPressedSelectedTextColor = color;
        }
        if(changed && isValid()) {
            invalidate();
        }
    }

    /**
     * Zero clears the background; the resource id is stored after the call because
     * setItemBackground(Drawable) resets it to 0.
     */
    public void setItemBackground(int resid) {
        if(resid == 0) {
            setItemBackground(null);
        } else if(resid != mItemBackgroundResource) {
            setItemBackground(getResources().getDrawable(resid));
        }
        this.mItemBackgroundResource = resid;
    }

    /**
     * The drawable's top and bottom padding shrink the vertical band used for text centring and
     * dividers; its left and right padding are ignored.
     */
    public void setItemBackground(Drawable item) {
        this.mItemBackgroundResource = 0;
        this.mItemBackgroundDrawable = item;
        mItemTopPadding = mItemBottomPadding = 0;
        if(item != null) {
            if(item.getPadding(this.mTempRect)) {
                this.mItemTopPadding = mTempRect.top;
                this.mItemBottomPadding = mTempRect.bottom;
            }
        }
        if(isValid()) {
            invalidate();
        }
    }

    public void setDivider(int resid) {
        if(resid == 0) {
            setDivider(null);
        } else if(resid != mDividerResource) {
            setDivider(getResources().getDrawable(resid));
        }
        this.mDividerResource = resid;
    }

    /**
     * A non-null divider is given at least 1 pixel so drawables that report 0 or -1 intrinsic
     * width still show.
     */
    public void setDivider(Drawable divider) {
        this.mDivider = divider;
        int width = 0;
        if(divider != null) {
            width = Math.max(divider.getIntrinsicWidth(), 1);
        }
        if(width != mDividerWidth) {
            innerSetDividerWidth(width);
        } else {
            invalidate();
        }
    }

    public void setDividerWidth(int width) {
        if(width != mDividerWidth) {
            innerSetDividerWidth(width);
        }
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts the size to pixels with the display metrics and redraws only when the result
     * differs from the current paint size.
     */
    public void setTextSize(int unit, float size) {
        Resources res = getResources();
        float value = TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
        if(value != mPaint.getTextSize()) {
            mPaint.setTextSize(value);
            if(isValid()) {
                invalidate();
            }
        }
    }

    public void setTextScaleX(float scalex) {
        if(scalex != mPaint.getTextScaleX()) {
            mPaint.setTextScaleX(scalex);
            if(isValid()) {
                invalidate();
            }
        }
    }

    public void setTypeface(Typeface tf) {
        if(mPaint.getTypeface() != tf) {
            mPaint.setTypeface(tf);
            if(isValid()) {
                invalidate();
            }
        }
    }

    /**
     * Styles the typeface cannot supply are faked: with BOLD_ITALIC requested and a face that is
     * only bold, need is ITALIC, so the text is skewed by -0.25 but not fake-bolded.
     */
    public void setTypeface(Typeface tf, int style) {
        if(style > Typeface.NORMAL) {
            if(tf != null) {
                tf = Typeface.create(tf, style);
            } else {
                tf = Typeface.defaultFromStyle(style);
            }
            setTypeface(tf);
            int need = style & ~(tf != null ? tf.getStyle() : Typeface.NORMAL);
            mPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25F : 0);
        } else {
            mPaint.setFakeBoldText(false);
            mPaint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    public void setPaintFlags(int flags) {
        if(mPaint.getFlags() != flags) {
            mPaint.setFlags(flags);
            if(isValid()) {
                invalidate();
            }
        }
    }

    public void setOnTitleChangeListener(OnTitleChangeListener listener) {
        this.mTitleChangeListener = listener;
    }

    public void setAdapter(TitleAdapter adapter) {
        this.mTitleAdapter = adapter;
        notifyDataSetInvalidate();
    }

    public void notifyDataSetInvalidate() {
        notifyDataSetChanged();
    }

    /**
     * Negative count or width from the adapter is treated as 0; zero items or zero width gives no
     * content width, which makes isValid false and disables drawing and touch selection.
     */
    public void notifyDataSetChanged() {
        TitleAdapter adapter = this.mTitleAdapter;
        if(adapter != null) {
            this.mCount = Math.max(adapter.getCount(), 0);
            this.mWidth = Math.max(adapter.getWidth(), 0);
            this.mMaxScroll = computeDistance(mCount);
        } else {
            this.mCount = 0;
            this.mWidth = 0;
            this.mMaxScroll = 0;
        }
        // Before the first layout the selection is re-applied by onLayout instead.
        if(!this.mLayoutDirty) {
            setCurrentItem(this.mCurrent, false, true, false);
        }
    }

    private void initialize(Context context) {
        this.mLayoutDirty = true;
        this.mPressed = -1;
        this.mNormalTextColor = DEFAULT_TEXT_COLOR_NORMAL;
        this.mPressedTextColor = DEFAULT_TEXT_COLOR_PRESSED;
        this.mSelectedTextColor = DEFAULT_TEXT_COLOR_SELECTED;
        this.mPressedSelectedTextColor = DEFAULT_TEXT_COLOR_PRESSED_SELECTED;
        // Uses the paging touch slop and the platform fling velocity limits, all scaled for the
        // screen density.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        this.mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        this.mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.FILL);
        // Default size is given to the paint as raw pixels, not converted from sp.
        this.mPaint.setTextSize(DEFAULT_TEXT_SIZE);
        this.mPaint.setTextAlign(Paint.Align.CENTER);
        this.mPaint.setTextScaleX(1.0F);
        this.mScroller = new Scroller(context);
        this.mRecycleBin = new RecycleBin();
        setWillNotDraw(false);
    }

    /**
     * Drawing, hit testing and flinging run only with an adapter and a positive content width.
     */
    private boolean isValid() {
        return this.mTitleAdapter != null && this.mMaxScroll > 0;
    }

    /**
     * Keeps the offset in 0..content width minus view width, and pins it to 0 when everything
     * fits: view 300, content 1018 and a request of 800 give 718.
     */
    private int clamp(int scroll) {
        int width = getWidth();
        if(width >= mMaxScroll || scroll < 0) {
            scroll = 0;
        } else if(width + scroll > mMaxScroll) {
            scroll = mMaxScroll - width;
        }
        return scroll;
    }

    /**
     * Distance from the start of item 0 to the end of item count - 1; 10 items of 100 with divider
     * 2 give 1018.
     */
    private int computeDistance(int count) {
        return count <= 0 ? 0 : count * (mWidth + mDividerWidth) - mDividerWidth;
    }

    /**
     * Clamps the index to 0..count-1, notifies the listener only when the index changes and lets
     * it veto by returning true; force re-applies the same index. The target offset is meant to
     * centre the item: item 3, width 100, divider 2 and view 300 give 304 - 100 = 204 before
     * clamping.
     */
    private void setCurrentItem(int current, boolean smooth, boolean force, boolean click) {
        current = Math.max(Math.min(current, this.mCount - 1), 0);
        if(mCurrent == current) {
            if(!force) {
                return;
            }
        } else if(this.mTitleChangeListener != null && this.mTitleChangeListener.onTitleSelected(current, click)) {
            return;
        }
        this.mCurrent = current;
        if(mLayoutDirty) {
            if(!isLayoutRequested()) {
                requestLayout();
            }
        } else {
            long last = this.mLastScroll;
            mLastScroll = AnimationUtils.currentAnimationTimeMillis();
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            int scroll = this.mScroll;
            int dest = computeDistance(current) + (mWidth - getWidth()) / 2;
            // Only animated when smooth is requested and the previous selection scroll was more
            // than ANIMATED_SCROLL_GAP ago; the start clamp is needed because startScroll does not
            // go through scrollTo.
            if(smooth && mLastScroll - last > ANIMATED_SCROLL_GAP) {
                dest = clamp(dest);
                mScroller.startScroll(scroll, 0, dest - scroll, 0, SCROLL_DURATION);
                invalidate();
            } else {
                scroll(dest);
            }
        }
    }

    private void scroll(int scroll) {
        scrollTo(scroll, 0);
    }

    private void fling(int velocityX) {
        if(isValid()) {
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // The fling is bounded by the same range that clamp enforces.
            mScroller.fling(this.mScroll, 0, velocityX, 0, 0, Math.max(0, mMaxScroll - getWidth()), 0,
                    0);
            invalidate();
        }
    }

    /**
     * Clamps to -1..count-1 and redraws only on change; -1 clears the highlight.
     */
    private void setPressed(int position) {
        position = Math.max(Math.min(position, mCount - 1), -1);
        if(position != mPressed) {
            this.mPressed = position;
            postInvalidate();
        }
    }

    /**
     * Recomputes the content width and re-applies the selection so spacing changes keep the
     * selected item in place.
     */
    private void innerSetDividerWidth(int width) {
        this.mDividerWidth = width;
        if(isValid()) {
            this.mMaxScroll = computeDistance(mCount);
            if(!this.mLayoutDirty) {
                setCurrentItem(this.mCurrent, false, true, false);
            }
        }
    }

    /**
     * Velocity in pixels per second for the active pointer, capped at the maximum fling velocity.
     */
    private int computeCurrentVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        return (int) mVelocityTracker.getXVelocity(mActivePointerId);
    }

    /**
     * When the tracked finger lifts, tracking moves to the other pointer and the velocity history
     * is cleared so the switch does not register as a jump.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int id = event.getPointerId(index);
        if(id == mActivePointerId) {
            final int selected = index == 0 ? 1 : 0;
            this.mLastMotionX = event.getX(selected);
            this.mActivePointerId = event.getPointerId(selected);
            if(mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    private void requestDisallowParentInterceptTouchEvent() {
        ViewParent parent = getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Returning true from onTitleSelected cancels the selection change; click is true only for a
     * tap release.
     */
    public interface OnTitleChangeListener {
        boolean onTitleSelected(int position, boolean click);
    }

    /**
     * Supplies titles on demand from the adapter for the draw loop.
     */
    private class RecycleBin extends SortedRecycleBin<String> {

        @Override
        protected String create(int index) {
            return mTitleAdapter.getTitle(index);
        }
    }
}
