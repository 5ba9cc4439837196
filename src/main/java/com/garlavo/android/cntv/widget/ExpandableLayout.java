/*
 * Slides a single right-aligned child in and out horizontally by scrolling the container between
 * three resting positions: collapsed, a partial target and fully expanded. onMeasure turns the
 * child's width and the target settings into scroll offsets that are zero or negative. onLayout,
 * move, moveImmediately, the touch handlers and computeScroll then steer getScrollX between those
 * offsets, and a Scroller animates the transitions. Touches either drag the child or act as mask
 * taps, which send it to a state chosen by the mask mode. Scrolling out to the child's full width
 * hides the layout and asks the listener to detach it.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A scroll offset of 0 shows the whole child, and an offset of -w shifts it w pixels right,
 * pushing it fully off the right edge when w equals the child's width.
 */
public class ExpandableLayout extends FrameLayout {

    public interface EventsListener {

        /**
         * Called as soon as mState takes a new value, before any movement starts.
         */
        void onBeforeStateChanged();

        /**
         * Called when a scroll reaches or passes the child's full width, after the layout has
         * already been set GONE.
         */
        void onRequesDetached();

        /**
         * Called when the layout rests at the new state's offset: at once when no animation is
         * needed, otherwise when the Scroller finishes at a valid offset.
         */
        void onAfterStateChanged();

    }

    public interface OnLayoutChangedListener {

        /**
         * Receives the bounds passed to onLayout, and only when they changed.
         */
        void onLayoutChanged(int l, int t, int r, int b);

    }

    private static final String TAG = ExpandableLayout.class.getSimpleName();

    /**
     * Mask modes decide which taps count as mask taps and where they send the child:
     * CONENT_EXPANDED makes taps on the child expand it, and the BLANK modes make taps left of the
     * child go to target or collapse.
     */
    public static final int MASK_MODE_NONE = 0;

    public static final int MASK_MODE_CONENT_EXPANDED = 1;

    public static final int MASK_MODE_BLANK_TARGET = 2;

    public static final int MASK_MODE_BLANK_COLLAPSED = 3;

    /**
     * MAX measures the target width from the expanded edge and MIN from the collapsed edge. The
     * LIMIT variants also stop collapsing at the target, so the collapsed and target offsets
     * coincide.
     */
    public static final int TARGET_MODE_MAX = 0;

    public static final int TARGET_MODE_MIN = 1;

    public static final int TARGET_MODE_LIMIT_MAX = 2;

    public static final int TARGET_MODE_LIMIT_MIN = 3;

    /**
     * move maps the states to the offsets mMeasuredMaxScrollLimit, mMeasuredTargetScroll and 0.
     */
    public static final int STATE_COLLAPSED = 0;

    public static final int STATE_TARGET = 1;

    public static final int STATE_EXPANDED = 2;

    private static final int DEFAULT_ANIMATION_DURATION = 350;

    private static final int INVALID_POINTER = -1;

    /**
     * REST means no gesture is claimed and MASK_DOWN means a mask tap is in progress.
     * MOVE_PREPARED means interception saw a horizontal drag and takes the next move, and MOVING
     * means this view drags the child.
     */
    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_MASK_DOWN = 1;

    private static final int TOUCH_STATE_CONTENT_MOVE_PREPARED = 2;

    private static final int TOUCH_STATE_CONTENT_MOVING = 3;

    /**
     * Static, so it switches touch handling off for every instance at once.
     */
    private static boolean mFullScreen;

    private int mMinimumVelocity;

    private int mMaximumVelocity;

    private int mTouchSlop;

    private int mTouchState;

    private int mActivePointerId;

    private int mShadowWidth;

    private Drawable mShadowDrawable;

    private int mTargetWidth;

    private int mTargetMode;

    private int mMaskMode;

    private VelocityTracker mVelocityTracker;

    private Scroller mScroller;

    private EventsListener mEventsListener;

    private OnLayoutChangedListener mOnLayoutChangedListener;

    /**
     * Requested state, which can change before the scroll actually reaches its offset.
     */
    private int mState;

    private float mLastMotionX;

    private float mLastMotionY;

    private boolean mDragable;

    /**
     * Set while the measured offsets may be stale. move skips positioning while it is set, and
     * onLayout then jumps straight to the state's offset.
     */
    private boolean mLayoutDirty;

    /**
     * Makes the next onLayout place the child at the collapsed limit and animate to mState instead
     * of jumping.
     */
    private boolean mMoveAfterLayout;

    /**
     * Set when a gesture first moves vertically past the slop, so the rest of that gesture is left
     * to children and the parent.
     */
    private boolean mUnableToDrag;

    /**
     * Most negative offset scrollTo accepts; it equals mMeasuredContentScroll, or
     * mMeasuredTargetScroll in the limit modes.
     */
    private int mMeasuredMaxScrollLimit;

    /**
     * Negative child width; an offset at or below it counts as fully off screen.
     */
    private int mMeasuredContentScroll;

    private int mMeasuredTargetScroll;

    public ExpandableLayout(Context context) {
        super(context);
        initialize(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only right-gravity params pass this check; any others are rebuilt by
        // generateLayoutParams, which forces right gravity.
        return p instanceof LayoutParams && (((LayoutParams)p).gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return innerGenerateLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return innerGenerateLayoutParams(new LayoutParams(getContext(), attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return innerGenerateLayoutParams(new LayoutParams(p));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second child is rejected, since every offset is computed from child 0.
        if (hasContent())
            throw new IllegalStateException(TAG + "can host only one child.");

        super.addView(child, index, params);
        // As a clickable view, the child consumes taps that land on it rather than letting them
        // fall through.
        child.setClickable(true);
    }

    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            // Makes the next layout slide the child in from the collapsed limit instead of
            // jumping.
            mMoveAfterLayout = true;
            // INVISIBLE is treated as GONE, so a hidden layout never takes up space.
            super.setVisibility(visibility == View.INVISIBLE ? View.GONE : visibility);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow sits just left of the child's unscrolled edge; because the canvas is
        // translated by the scroll, the shadow moves along with the child.
        if (mShadowDrawable != null && mShadowWidth > 0 && hasContent()) {
            final int right = innerGetContent().getLeft();
            final int left = right - mShadowWidth;
            mShadowDrawable.setBounds(left, 0, right, getHeight());
            mShadowDrawable.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxScroll = 0;
        int contentScroll = 0;
        int targetScroll = 0;
        int maxScrollLimit = 0;
        if (hasContent()) {
            final View content = innerGetContent();
            // With a bounded width, a child wider than the inner width is remeasured to fit
            // exactly. An UNSPECIFIED width leaves the child at whatever size it measured.
            if (View.MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                if (content.getMeasuredWidth() > maxWidth) {
                    LayoutParams lp = (LayoutParams) content.getLayoutParams();
                    int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                    content.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
            // Example: a child 300 wide with a target width of 100 gives a content offset of -300.
            // MIN mode then gives a target of -200 (100 visible), and MAX gives -100 (200
            // visible).
            maxScroll = -content.getMeasuredWidth();
            contentScroll = maxScroll;
            switch (mTargetMode) {
            case TARGET_MODE_MAX:
            case TARGET_MODE_LIMIT_MAX:
                targetScroll = -mTargetWidth;
                break;
            default:
                targetScroll = maxScroll + mTargetWidth;
                break;
            }
            // Keeps the target between fully hidden and expanded. With the same child, a target
            // width of 400 gives 0 in MIN mode and -300 in MAX mode.
            targetScroll = Math.min(Math.max(targetScroll, contentScroll), 0);
            switch (mTargetMode) {
            case TARGET_MODE_LIMIT_MAX:
            case TARGET_MODE_LIMIT_MIN:
                // In limit modes, collapsed equals target (for example -200 in LIMIT_MIN), so the
                // child never slides fully out unless the target itself reaches -300.
                maxScrollLimit = targetScroll;
                break;
            default:
                maxScrollLimit = maxScroll;
                break;
            }
        }

        mMeasuredMaxScrollLimit = maxScrollLimit;
        mMeasuredContentScroll = contentScroll;
        mMeasuredTargetScroll = targetScroll;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Both flags are read and cleared before moving, because move skips positioning while
        // mLayoutDirty is still set.
        final boolean moveAfterLayout = mMoveAfterLayout;
        final boolean layoutDirty = mLayoutDirty;
        if (changed && mOnLayoutChangedListener != null)
            mOnLayoutChangedListener.onLayoutChanged(l, t, r, b);
        mLayoutDirty = false;
        mMoveAfterLayout = false;
        if (hasContent()) {
            if (moveAfterLayout) {
                // Placing the child at the collapsed limit first makes move animate it in from
                // there. Without that pending slide-in, a changed or dirty layout jumps straight
                // to the state's offset.
                scrollTo(mMeasuredMaxScrollLimit, 0);
                move(mState);
            } else if (changed || layoutDirty) moveImmediately();
        } else {
            // With no child there is nothing to show, so any animation stops and the layout hides.
            if (!mScroller.isFinished()) mScroller.abortAnimation();
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While full-screen mode is set, touches are never intercepted.
        if (!mFullScreen) {
            float x, y;
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mUnableToDrag = false;
                x = ev.getX();
                // inContent tests against the child's visible left edge, which already accounts
                // for the scroll.
                if (inContent(x)) {
                    if (mMaskMode == MASK_MODE_CONENT_EXPANDED) {
                        mTouchState = TOUCH_STATE_MASK_DOWN;
                        requestDisallowParentInterceptTouchEvent();
                        return true;
                    }

                    if (mDragable) {
                        mLastMotionX = x;
                        mLastMotionY = ev.getY();
                        mActivePointerId = ev.getPointerId(0);
                        // A touch during an animation grabs the child at once, so the user can
                        // catch it mid-slide.
                        if (!mScroller.isFinished()) {
                            mTouchState = TOUCH_STATE_CONTENT_MOVING;
                            requestDisallowParentInterceptTouchEvent();
                            return true;
                        }
                    }
                } else if (mMaskMode == MASK_MODE_BLANK_TARGET || mMaskMode == MASK_MODE_BLANK_COLLAPSED) {
                    mTouchState = TOUCH_STATE_MASK_DOWN;
                    requestDisallowParentInterceptTouchEvent();
                    return true;
                }

                mTouchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mUnableToDrag) {
                    // Once any non-REST state is set, every later move is intercepted, so a
                    // MOVE_PREPARED set below takes effect on the following move event.
                    if (mTouchState != TOUCH_STATE_REST) {
                        return true;
                    }

                    if (mDragable) {
                        int activePointerId = mActivePointerId;
                        if (activePointerId != INVALID_POINTER) {
                            final int pointerIndex = ev.findPointerIndex(activePointerId);
                            x = ev.getX(pointerIndex);
                            y = ev.getY(pointerIndex);
                            final int xDiff = (int)Math.abs(x - mLastMotionX);
                            final int yDiff = (int)Math.abs(y - mLastMotionY);
                            // With a slop of 16, a move of 20 across and 5 down claims the drag. A
                            // move of 5 across and 20 down marks the gesture as undraggable.
                            if (xDiff > mTouchSlop && xDiff > yDiff) {
                                mTouchState = TOUCH_STATE_CONTENT_MOVE_PREPARED;
                                mLastMotionX = x;
                                requestDisallowParentInterceptTouchEvent();
                            } else if (yDiff > mTouchSlop) {
                                mUnableToDrag = true;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearTouchState();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // After a pointer lifts, the event is intercepted only if a gesture is already
                // claimed.
                return mTouchState != TOUCH_STATE_REST;

            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mFullScreen) {
            if (mDragable) {
                // The tracker lives from the first event of a gesture until clearTouchState
                // recycles it.
                if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
            }

            float x;
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                if (inContent(x)) {
                    if (mMaskMode == MASK_MODE_CONENT_EXPANDED) {
                        mTouchState = TOUCH_STATE_MASK_DOWN;
                        requestDisallowParentInterceptTouchEvent();
                        return true;
                    }

                    if (mDragable) {
                        mTouchState = TOUCH_STATE_CONTENT_MOVING;
                        mLastMotionX = x;
                        mActivePointerId = event.getPointerId(0);
                        // If being flinged and user touches, stop the fling. isFinished
                        // will be false if being flinged.
                        if (!mScroller.isFinished()) {
                            mScroller.abortAnimation();
                        }
                        requestDisallowParentInterceptTouchEvent();
                        return true;
                    }
                } else if (mMaskMode == MASK_MODE_BLANK_TARGET || mMaskMode == MASK_MODE_BLANK_COLLAPSED) {
                    mTouchState = TOUCH_STATE_MASK_DOWN;
                    requestDisallowParentInterceptTouchEvent();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves during a mask tap are swallowed so the tap still fires on release.
                if (mTouchState == TOUCH_STATE_MASK_DOWN)
                    return true;

                if (mDragable) {
                    // Reached when a child took the down event; the drag starts only once travel
                    // passes the slop.
                    if (mTouchState == TOUCH_STATE_REST) {
                        int activePointerId = mActivePointerId;
                        if (activePointerId != INVALID_POINTER) {
                            final int pointerIndex = event.findPointerIndex(activePointerId);
                            x = event.getX(pointerIndex);
                            final int xDiff = (int)Math.abs(x - mLastMotionX);
                            if (xDiff > mTouchSlop) {
                                mTouchState = TOUCH_STATE_CONTENT_MOVING;
                                mLastMotionX = x;
                                requestDisallowParentInterceptTouchEvent();
                                return true;
                            }
                        }
                    } else {
                        final int pointerIndex = event.findPointerIndex(mActivePointerId);
                        x = event.getX(pointerIndex);
                        // Moving the finger right gives a negative delta and a more negative
                        // offset, sliding the child toward collapsed. For example, a last x of 100
                        // and a current x of 130 give -30.
                        final int deltaX = (int)(mLastMotionX - x);
                        if (deltaX != 0) {
                            mTouchState = TOUCH_STATE_CONTENT_MOVING;
                            mLastMotionX = x;
                            int scrollX = getScrollX() + deltaX;
                            // At or past the child's width, validateScroll hides the layout
                            // instead of scrolling. scrollTo ignores offsets outside the
                            // limit-to-0 range, so an overshooting step is dropped rather than
                            // clamped.
                            if (validateScroll(scrollX))
                                scrollTo(scrollX, 0);
                        }
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A mask tap ends on release or cancel with a click sound and a move to the state
                // tied to the mask mode.
                if (mTouchState == TOUCH_STATE_MASK_DOWN) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    switch (mMaskMode) {
                    case MASK_MODE_CONENT_EXPANDED:
                        move(STATE_EXPANDED);
                        break;

                    case MASK_MODE_BLANK_TARGET:
                        move(STATE_TARGET);
                        break;

                    case MASK_MODE_BLANK_COLLAPSED:
                        move(STATE_COLLAPSED);
                        break;
                    }
                    clearTouchState();
                    return true;
                }

                if (!mDragable) {
                    clearTouchState();
                    break;
                }

                if (mTouchState == TOUCH_STATE_REST) {
                    clearTouchState();
                    break;
                }

                // A negative velocity means the finger moved left, toward expanding.
                final int initialVelocity = computeCurrentVelocity();
                final int scrollX = getScrollX();
                // A fast release goes to the next state in its direction. With a target of -200, a
                // leftward fling stops at TARGET from -250 and expands from -150. A rightward
                // fling returns to TARGET from -150 and collapses from -250.
                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    if (initialVelocity < 0) {
                        move(scrollX < mMeasuredTargetScroll ? STATE_TARGET : STATE_EXPANDED);
                    } else {
                        move(scrollX > mMeasuredTargetScroll ? STATE_TARGET : STATE_COLLAPSED);
                    }
                } else {
                    // A slow release snaps by midpoints. With a target of -200 and a limit of
                    // -300, anything above -100 expands, above -250 goes to target, and anything
                    // else collapses.
                    if (scrollX > mMeasuredTargetScroll / 2) {
                        move(STATE_EXPANDED);
                    } else if (scrollX > mMeasuredTargetScroll + (mMeasuredMaxScrollLimit - mMeasuredTargetScroll) / 2) {
                        move(STATE_TARGET);
                    } else {
                        move(STATE_COLLAPSED);
                    }
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;

            }
        }

        return false;
    }

    @Override
    public void computeScroll() {
        // Returns when no animation is running.
        if (!mScroller.computeScrollOffset()) return;

        final int scrollX = mScroller.getCurrX();
        // On the last frame the final offset is checked. Past the child's width, validateScroll
        // hides the layout and no after-change callback is sent.
        if (mScroller.isFinished()) {
            if (!hasContent()) {
                setVisibility(GONE);
                return;
            }

            if (!validateScroll(scrollX)) return;
            notifyAfterStateChanged();
        }

        scrollTo(scrollX, 0);
        // Keeps requesting frames until the Scroller reports it is done.
        ViewCompat.postInvalidateOnAnimation(ExpandableLayout.this);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Offsets outside the range from the limit to 0 are dropped, not clamped, so callers can
        // pass raw values.
        if (x <= 0 && x >= mMeasuredMaxScrollLimit)
            super.scrollTo(x, y);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    public void setShadow(int shadowRes) {
        setShadow(getResources().getDrawable(shadowRes));
    }

    public void setShadow(Drawable shadowDrawable) {
        mShadowDrawable = shadowDrawable;
        // The shadow width comes from the drawable's intrinsic width, so a drawable without one
        // draws no shadow.
        mShadowWidth = shadowDrawable != null ? shadowDrawable.getIntrinsicWidth() : 0;
        invalidate();
    }

    public void setMaskMode(int maskMode) {
        if (mMaskMode != maskMode) {
            mMaskMode = maskMode;
            // Changing the mask mode drops any gesture in progress and re-settles at the current
            // state.
            clearTouchState();
            move(mState);
        }
    }

    public void setDragable(boolean dragable) {
        if (mDragable != dragable) {
            mDragable = dragable;
            clearTouchState();
            move(mState);
        }
    }

    public void setTarget(int targetWidth, int targetMode) {
        if (mTargetWidth != targetWidth || mTargetMode != targetMode) {
            mTargetWidth = targetWidth;
            mTargetMode = targetMode;
            clearTouchState();
            // The coming measure pass recomputes the offsets. The dirty flag stops move from using
            // the old ones and makes onLayout jump to the new position.
            mLayoutDirty = true;
            requestLayout();
        }
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    public boolean isExpanded() {
        return mState == STATE_EXPANDED;
    }

    public int getState() {
        return mState;
    }

    /**
     * Records the state and fires the before-change callback. Without a child, the layout hides.
     * If it is hidden, it shows itself only for EXPANDED or TARGET and leaves the slide-in to the
     * next layout. If the layout is dirty, positioning is left to onLayout; otherwise the child
     * animates from the current offset.
     */
    public void move(int state) {
        boolean stateChanged = mState != state;
        if (stateChanged) {
            mState = state;
            notifyBeforeStateChanged();
        }
        if (!hasContent()) {
            setVisibility(GONE);
        } else if (getVisibility() != VISIBLE) {
            if (state == STATE_EXPANDED || state == STATE_TARGET) setVisibility(VISIBLE);
        } else if (!mLayoutDirty) {
            if (!mScroller.isFinished()) mScroller.abortAnimation();

            // Clamping the current offset into the limit-to-0 range makes the animation start from
            // a reachable point.
            final int scrollX = Math.min(Math.max(getScrollX(), mMeasuredMaxScrollLimit), 0);
            int nextX = scrollX;
            switch (state) {
            case STATE_COLLAPSED:
                nextX = mMeasuredMaxScrollLimit;
                break;

            case STATE_TARGET:
                nextX = mMeasuredTargetScroll;
                break;

            case STATE_EXPANDED:
                nextX = 0;
                break;
            }

            if (scrollX != nextX) {
                // The after-change callback comes from computeScroll once the Scroller finishes.
                mScroller.startScroll(scrollX, 0, nextX - scrollX, 0, DEFAULT_ANIMATION_DURATION);
                invalidate();
            } else {
                scrollTo(scrollX, 0);
                if (stateChanged) notifyAfterStateChanged();
            }
        }
    }

    /**
     * Makes the same decisions as move but jumps without animating, and sends the after-change
     * callback right away.
     */
    public void moveImmediately(int state) {
        boolean stateChanged = mState != state;
        if (stateChanged) {
            mState = state;
            notifyBeforeStateChanged();
        }
        if (!hasContent()) {
            setVisibility(GONE);
        } else if (getVisibility() != VISIBLE) {
            if (state == STATE_EXPANDED || state == STATE_TARGET) setVisibility(VISIBLE);
        } else if (!mLayoutDirty) moveImmediately();
        // Cleared so the next layout does not turn the jump into a slide-in.
        mMoveAfterLayout = false;
        if (stateChanged) notifyAfterStateChanged();
    }

    private void initialize(Context context) {
        mDragable = true;
        // Starting dirty and hidden means the first layout after becoming visible slides the child
        // in.
        mLayoutDirty = true;
        mMoveAfterLayout = true;
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
        mMaskMode = MASK_MODE_NONE;
        mTargetMode = TARGET_MODE_MIN;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Uses the paging slop, the larger slop meant for horizontal paging gestures.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        setVisibility(GONE);
        // FrameLayout skips onDraw by default, and the shadow needs it to run.
        setWillNotDraw(false);
    }

    /**
     * Jumps to mState's offset, using 0 for an unknown state. If the collapsed offset equals the
     * child's width, validateScroll hides the layout instead.
     */
    private void moveImmediately() {
        if (!mScroller.isFinished()) mScroller.abortAnimation();

        int nextX = 0;
        switch (mState) {
        case STATE_COLLAPSED:
            nextX = mMeasuredMaxScrollLimit;
            break;

        case STATE_TARGET:
            nextX = mMeasuredTargetScroll;
            break;

        case STATE_EXPANDED:
            nextX = 0;
            break;
        }

        if (validateScroll(nextX))
            scrollTo(nextX, 0);
    }

    private boolean hasContent() {
        return getChildCount() > 0;
    }

    private boolean inContent(float x) {
        // getLeft is the unscrolled edge; subtracting the negative scroll gives the visible edge.
        // For example, a left of 100 and a scroll of -200 put the edge at 300.
        return hasContent() && x >= innerGetContent().getLeft() - getScrollX();
    }

    private View innerGetContent() {
        return getChildAt(0);
    }

    private boolean validateScroll(int scrollX) {
        // An offset at or beyond the child's full width means the child is off screen, so the
        // layout hides, the listener is asked to detach it, and the caller must not scroll.
        if (scrollX <= mMeasuredContentScroll) {
            setVisibility(GONE);
            if (mEventsListener != null) mEventsListener.onRequesDetached();
            return false;
        }

        return true;
    }

    private void notifyBeforeStateChanged() {
        if (mEventsListener != null) mEventsListener.onBeforeStateChanged();
    }

    private void notifyAfterStateChanged() {
        if (mEventsListener != null) mEventsListener.onAfterStateChanged();
    }

    private LayoutParams innerGenerateLayoutParams(LayoutParams lp) {
        // Keeps the vertical gravity and replaces any horizontal gravity with RIGHT.
        lp.gravity = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
        return lp;
    }

    /**
     * Ends the current gesture and releases the velocity tracker.
     */
    private void clearTouchState() {
        mUnableToDrag = false;
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void requestDisallowParentInterceptTouchEvent() {
        final ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the pointer that lifted, taken from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        // When the tracked pointer lifts, tracking moves to the other one (index 1 or 0), and the
        // last position is reset so the next delta does not jump.
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(newPointerIndex);
            mLastMotionY = ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            // The lifted finger's velocity history would skew the fling, so it is cleared.
            if (mVelocityTracker != null) mVelocityTracker.clear();
        }
    }

    private int computeCurrentVelocity() {
        final VelocityTracker velocityTracker = mVelocityTracker;
        // Velocity is in pixels per second, capped at the system maximum. The tracker must exist,
        // which holds on the drag paths that reach here.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        return (int)velocityTracker.getXVelocity(mActivePointerId);
    }

    /**
     * Affects every instance, because the flag is static.
     */
    public static void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }
}
