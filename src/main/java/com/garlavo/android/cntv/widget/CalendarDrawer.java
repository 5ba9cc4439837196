/*
 * Shows a swipeable month calendar as a vertical layout: a row of weekday labels (CalendarTitle)
 * above a grid of day cells (CalendarTable), with an optional header view on top. One State
 * object, shared with the table, holds the month being shown, the selected date and the currently
 * pressed date. One Configuration object, shared with both child views, holds cell and divider
 * sizes, colours and the CellDrawable that paints every day. Touches reach onTouchEvent, which
 * either marks a pressed day cell or drags the table sideways by changing its offset, and on
 * release selects the day, flings or snaps to a month. TranslateHelper turns each offset change
 * into CalendarTable.reset, and during animation it re-posts itself on the view every 20 ms.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarDrawer extends LinearLayout {
    /**
     * Multiplier for the distance-based animation length, used only when mDuration is 0.
     */
    private static final float DEFAULT_DURATION_SCALE = 1f;
    /**
     * Fixed animation length in milliseconds, passed to the Scroller unless changed by
     * setTranslateDuration.
     */
    private static final int DEFAULT_TRANSLATE_DURATION = 350;
    private static final int MIN_TRANSLATE_DURATION = 100;
    /**
     * Delay in milliseconds between animation frames posted by TranslateHelper.
     */
    private static final int ANIMATION_FREQUENCY = 20;

    /**
     * Results of Configuration.check, ordered by how much work setConfiguration must do.
     */
    private static final int CHECK_NO_CHANGE = 0;
    private static final int CHECK_NEED_INVALIDATE = 1;
    private static final int CHECK_NEED_INVALIDATE_AND_MEASURE = 2;

    /**
     * Months per year, used by compareMonth and to wrap the trailing-cell month in
     * CalendarTable.draw.
     */
    private static final int MONTN_COUNT = 12;
    private static final int COLUMN_COUNT = 7;
    /**
     * Bounds of the navigable year range. The constructor overwrites both with the current year
     * minus and plus one, and because they are static, every instance shares the values written by
     * the most recent construction.
     */
    private static int MIN_YEAR = 1900;
    private static int MAX_YEAR = 2100;

    /**
     * Means no pointer is tracked. onMotionUp stores it after each gesture, and the move handler
     * then ignores events.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Shared with CalendarTable, which reads it when drawing and measuring.
     */
    private final State mState;
    /**
     * Scratch calendar reused by touch mapping, select, translate and updateController. Each user
     * clears it first, and computePressed depends on the down handler having set it to day 1 of
     * the touched month.
     */
    private final Calendar mCalendar;

    private final TranslateHelper mTranslateHelper;
    private final CalendarTable mCalendarTable;
    private final CalendarTitle mCalendarTitle;
    private final Configuration mConfiguration;

    /**
     * Paging slop: the horizontal distance a finger must travel before a touch becomes a drag.
     */
    private final int mTouchSlop;
    /**
     * A release slower than this (pixels per second) snaps by position instead of flinging.
     */
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    /**
     * True during a horizontal drag. It is also set when a touch interrupts a running animation,
     * so the finger takes over the table immediately.
     */
    private boolean mDragging;
    /**
     * Last touch x, measured from the table's left edge rather than from this layout.
     */
    private float mLastMotionX;
    private OnClickListener mControllerOnClickListener;
    private OnCalendarChangedListener mOnCalendarChangedListener;
    /**
     * True from attach until the first onLayout. While it is set, translate(boolean) skips
     * animation because the table has no size yet.
     */
    private boolean mFirstLayout;

    private Controller mController;
    private VelocityTracker mVelocityTracker;
    private int mActivePointerId;
    /**
     * Nonzero gives a fixed animation length. Zero switches computeDuration to a length based on
     * distance.
     */
    private int mDuration;
    private float mDurationScale;

    public CalendarDrawer(Context context) {
        super(context);

        // The navigable range becomes one year either side of the current year, before State is
        // built, so State starts at January of the new MIN_YEAR.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        MIN_YEAR = calendar.get(Calendar.YEAR) - 1;
        MAX_YEAR = calendar.get(Calendar.YEAR) + 1;
        final ViewConfiguration config = ViewConfiguration.get(context);
        // Velocity limits from the platform are used by onMotionUp and computeCurrentVelocity.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
        mMinimumVelocity = config.getScaledMinimumFlingVelocity();
        mMaximumVelocity = config.getScaledMaximumFlingVelocity();

        mState = new State();
        // Sunday-first calendar whose WEEK_OF_MONTH count equals the number of grid rows.
        mCalendar = generateCalendar();

        mConfiguration = new Configuration();
        mTranslateHelper = new TranslateHelper(context);
        mCalendarTitle = new CalendarTitle(context, mConfiguration);
        // The table gets the same State and Configuration objects, so changes made here are
        // visible to it without copying.
        mCalendarTable = new CalendarTable(context, mState, mConfiguration);

        // Adds the child views and measures the table for State's starting month.
        this.initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Animation is disabled again after each re-attach until the next layout pass.
        mFirstLayout = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mFirstLayout = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled drawer still consumes the event, so views behind it receive nothing.
        if (!isEnabled()) {
            return true;

        } else {
            // The tracker is obtained lazily here and recycled in onMotionUp at the end of each
            // gesture.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }

            mVelocityTracker.addMovement(ev);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLastMotionX = ev.getX() - mCalendarTable.getLeft();
                    mActivePointerId = ev.getPointerId(0);

                    boolean pressed = false;

                    // Grabbing the table mid-animation stops the Scroller and goes straight into
                    // drag mode at the current offset, without pressing any cell.
                    if (!mTranslateHelper.isFinished()) {
                        mTranslateHelper.abort();
                        mDragging = true;

                        requestDisallowParentInterceptTouchEvent();

                    } else {
                        mDragging = false;

                        // Hit-testing needs a measured table. Before that, a down event only
                        // clears any stale press.
                        if (mCalendarTable.mValid) {
                            final int width = mCalendarTable.mWidth;
                            final float actualY = ev.getY() - mCalendarTable.getTop();
                            final float actualX = mLastMotionX;
                            float offsetX;

                            // Sets the scratch calendar to day 1 of the shown month. Below, it may
                            // be moved to a neighbouring month before computePressed reads its
                            // weekday.
                            mCalendar.clear();
                            mCalendar.set(Calendar.YEAR, mState.mCurrentYear);
                            mCalendar.set(Calendar.MONTH, mState.mCurrentMonth);

                            // map the touch onto the month that is shown under it while the table is shifted
                            if (mCalendarTable.mOffset == 0) {
                                offsetX = actualX;

                            } else if (mCalendarTable.mOffset < 0) {
                                // A negative offset shifts the current month right by -offset and
                                // shows the previous month to its left. Example with width 700 and
                                // offset -200: a touch at x=150 lies in the previous month at
                                // local x 150+700-200=650, while x=300 lies in the current month
                                // at local x 100.
                                if (actualX < -mCalendarTable.mOffset) {
                                    mCalendar.add(Calendar.MONTH, -1);
                                    offsetX = actualX + width + mCalendarTable.mOffset;

                                } else {
                                    offsetX = actualX + mCalendarTable.mOffset;
                                }
                            } else if (actualX > width - mCalendarTable.mOffset) {
                                mCalendar.add(Calendar.MONTH, 1);
                                offsetX = actualX - width + mCalendarTable.mOffset;

                            } else {
                                offsetX = actualX + mCalendarTable.mOffset;
                            }

                            // Records the pressed cell in State and reports whether the touch
                            // landed on a day cell.
                            pressed = computePressed(offsetX, actualY);
                        }
                    }

                    // A down event outside any cell clears a press left from an earlier gesture,
                    // so nothing stays highlighted.
                    if (!pressed && mState.mPressed) {
                        mState.mPressed = false;
                        mCalendarTable.invalidate();
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The stored pointer id is passed to findPointerIndex to locate that pointer
                    // in this event.
                    final int activePointerIndex = mActivePointerId;

                    if (activePointerIndex != INVALID_POINTER) {
                        final int pointerIndex = ev.findPointerIndex(activePointerIndex);
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);
                        final int left = mCalendarTable.getLeft();
                        final int top = mCalendarTable.getTop();
                        final int right = mCalendarTable.getRight();
                        final int bottom = mCalendarTable.getBottom();

                        // Sliding off the table ends the gesture as if the finger were lifted,
                        // using the velocity measured so far.
                        if (x < left || x >= right || y < top || y >= bottom) {
                            onMotionUp(computeCurrentVelocity());
                            break;
                        }

                        final float actualX = x - left;

                        if (mDragging) {
                            // The delta is positive when the finger moves left. That raises the
                            // offset and reveals more of the next month.
                            final int delta = (int) (mLastMotionX - actualX);

                            if (delta != 0) {
                                mLastMotionX = actualX;

                                if (mCalendarTable.mValid) {
                                    // reset clamps the result to ±width and forces it to 0 at
                                    // either end of the year range, so the table cannot be dragged
                                    // past the range.
                                    final int toX = mCalendarTable.mOffset + delta;

                                    mTranslateHelper.translate(toX, false);
                                }
                            }

                        } else if (mCalendarTable.mValid) {
                            // Only horizontal travel counts toward starting a drag. Vertical
                            // motion never turns the touch into a swipe here.
                            final int deltaX = (int) Math.abs(actualX - mLastMotionX);

                            if (deltaX > mTouchSlop) {
                                mDragging = true;
                                mLastMotionX = actualX;

                                // Stops a scrolling parent from taking the gesture once the swipe
                                // has begun.
                                requestDisallowParentInterceptTouchEvent();

                                // Dropping the press highlight means releasing after a drag does
                                // not select a day.
                                if (mState.mPressed) {
                                    mState.mPressed = false;
                                    mCalendarTable.invalidate();
                                }
                            }
                        }
                    }

                    break;
                }
                // Lift uses the tracked velocity, but cancel passes 0, so a cancelled drag only
                // snaps by position.
                case MotionEvent.ACTION_UP:
                    onMotionUp(computeCurrentVelocity());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onMotionUp(0);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Keeps the gesture alive on another finger when the tracked one lifts.
                    onSecondaryPointerUp(ev);
                    break;
            }
        }

        // Every event is consumed, so this view keeps the whole gesture once it receives the down
        // event.
        return true;
    }

    public void setTitleBar(TitleBar titleBar) {
        // Height, text size and boldness are copied when this is called. Colours and labels are
        // read from the TitleBar on each draw.
        mCalendarTitle.reset(titleBar);
    }

    public Configuration getConfiguration() {
        // Returns a copy, so edits take effect only when passed back through setConfiguration.
        return new Configuration(mConfiguration);
    }

    public CellDrawable getCellDrawable() {
        // Returns the live drawable that the table paints with, not a copy.
        return mConfiguration.mCellDrawable;
    }

    public void setConfiguration(Configuration configuration) {
        // A change in cell or divider size forces a remeasure. A change in colour or drawable only
        // redraws.
        final int action = mConfiguration.check(configuration);

        switch (action) {
            case CHECK_NO_CHANGE:
                break;
            case CHECK_NEED_INVALIDATE_AND_MEASURE:
            case CHECK_NEED_INVALIDATE:
                mConfiguration.set(configuration);

                // The drawable's bounds size is set to one cell, so CellDrawable.setBounds(left,
                // top) covers exactly one cell.
                if (mConfiguration.mCellDrawable != null) {
                    mConfiguration.mCellDrawable.mWidth = mConfiguration.mCellWidth;
                    mConfiguration.mCellDrawable.mHeight = mConfiguration.mCellHeight;
                }

                mCalendarTitle.invalidate();
                // Reapplies the Scroller's current x as the offset, remeasuring the table only
                // when a size changed.
                mTranslateHelper.refresh(action == CHECK_NEED_INVALIDATE_AND_MEASURE);
                break;
        }
    }

    public void setTranslateDuration(int time) {
        // A negative value becomes 0, which selects the distance-based duration.
        mDuration = Math.max(time, 0);
    }

    public void setTranslateDurationScale(float durationScale) {
        // Negative scales are clamped to 0. computeDuration then returns MIN_TRANSLATE_DURATION.
        mDurationScale = Math.max(durationScale, 0f);
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        mOnCalendarChangedListener = listener;
    }

    /**
     * The background colour shows through the equal padding on all four sides as a border around
     * the children.
     */
    public void setFakeBorder(int color, int width) {
        this.setBackgroundColor(color);
        this.setPadding(width, width, width, width);
    }

    /**
     * True when a month exists in that direction. For example, January of MIN_YEAR has no previous
     * month, and December of MAX_YEAR has no next month.
     */
    public boolean validateTranslate(boolean previous) {
        return previous ?
                mState.mCurrentYear != MIN_YEAR || mState.mCurrentMonth != 0 :
                mState.mCurrentYear != MAX_YEAR || mState.mCurrentMonth != 11;
    }

    public void select(int year, int month, int dayOfMonth) {
        select(year, month, dayOfMonth, true);
    }

    /**
     * The default lenient calendar normalizes the input, so month 12, day 1 of a year becomes
     * January 1 of the next year. Dates before the range clamp to its first day, and dates after
     * it clamp to its last day.
     */
    public void select(int year, int month, int dayOfMonth, boolean ensureVisible) {
        mCalendar.clear();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, dayOfMonth);

        year = mCalendar.get(Calendar.YEAR);

        if (year < MIN_YEAR) {
            year = MIN_YEAR;
            month = 0;
            dayOfMonth = 1;

        } else if (year > MAX_YEAR) {
            year = MAX_YEAR;
            month = 11;

            mCalendar.clear();
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);

            // The last day of December of MAX_YEAR, which is always 31.
            dayOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        } else {
            month = mCalendar.get(Calendar.MONTH);
            dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        }

        // A selection made from code is reported with byUser false and plays no click sound.
        setSelected(year, month, dayOfMonth, false);

        if (ensureVisible) {
            // Moves the view to the selected month without animation.
            translate(year, month);
        }
    }

    public void translate(boolean previous) {
        // Animates only once the drawer has been laid out.
        translate(previous, true, !mFirstLayout);
    }

    public void translate(boolean previous, boolean animation) {
        translate(previous, true, animation);
    }

    public void translate(int year, int month) {
        // Jumps without animation. Any running animation is stopped so its frames do not overwrite
        // the new offset.
        mTranslateHelper.abort();

        if (year < MIN_YEAR) {
            year = MIN_YEAR;
            month = 0;

        } else if (year > MAX_YEAR) {
            year = MAX_YEAR;
            month = 11;

        } else {
            // Out-of-range months are clamped to 0..11 rather than rolled into another year.
            month = Math.min(Math.max(month, 0), 11);
        }

        boolean changed = month != mState.mCurrentMonth || year != mState.mCurrentYear;

        if (changed) {
            mState.mCurrentYear = year;
            mState.mCurrentMonth = month;

            onCurrentMonthChanged(year, month);
        }

        // Offset 0 shows the month at rest. The table remeasures only when the month changed or
        // the offset was not already 0.
        mTranslateHelper.translate(0, changed);
    }

    public void setController(Controller controller) {
        // Removes the shared listener from the old controller's buttons so they no longer move
        // this drawer.
        if (mController != null) {
            if (mController.mNextButton != null) {
                mController.mNextButton.setOnClickListener(null);
            }

            if (mController.mPreviousButton != null) {
                mController.mPreviousButton.setOnClickListener(null);
            }
        }

        mController = controller;

        if (controller != null) {
            controller.mHasTimeZone = false;

            if (mControllerOnClickListener == null) {
                // A single listener is created once and reused. It reads mController at click
                // time, so it routes clicks for whichever controller is current.
                mControllerOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mController != null) {
                            if (v == mController.mNextButton) {
                                // Next moves forward and previous moves back, both animated once
                                // laid out.
                                CalendarDrawer.this.translate(false);

                            } else if (v == mController.mPreviousButton) {
                                CalendarDrawer.this.translate(true);
                            }
                        }
                    }
                };
            }

            if (controller.mNextButton != null) {
                controller.mNextButton.setOnClickListener(mControllerOnClickListener);
            }

            if (controller.mPreviousButton != null) {
                controller.mPreviousButton.setOnClickListener(mControllerOnClickListener);
            }

            if (controller.mDateFormat != null) {
                // The month label is formatted with the calendar's time zone so it shows the same
                // month the grid shows.
                controller.mDateFormat.setTimeZone(mCalendar.getTimeZone());
                controller.mHasTimeZone = true;
            }

            // Sets button enablement from validateTranslate and writes the month label.
            updateController();
        }
    }

    public void addHeader(View headerView) {
        // Index 0 places the header above the weekday row.
        addView(headerView, 0);
    }

    public void invalidateTable() {
        mCalendarTitle.invalidate();
        mCalendarTable.invalidate();
    }

    /**
     * Subclasses that override this without calling super stop the listener notification and the
     * controller refresh.
     */
    protected void onCurrentMonthChanged(int year, int month) {
        if (mOnCalendarChangedListener != null) {
            mOnCalendarChangedListener.onCurrentMonthChanged(year, month);
        }

        if (mController != null) {
            updateController();
        }
    }

    /**
     * The month is 0-based, as in Calendar.MONTH.
     */
    protected void onSelectedDateChanged(int year, int month, int dayOfMonth, boolean byUser) {
        if (mOnCalendarChangedListener != null) {
            mOnCalendarChangedListener.onSelectedDateChanged(year, month, dayOfMonth, byUser);
        }
    }

    private void initialize(Context context) {
        mFirstLayout = true;
        mDuration = DEFAULT_TRANSLATE_DURATION;
        mDurationScale = DEFAULT_DURATION_SCALE;

        this.setOrientation(VERTICAL);
        // The weekday row is added first and the grid second, so the vertical order is labels then
        // grid.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(mCalendarTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(mCalendarTable, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measures the table for the starting month at offset 0.
        mTranslateHelper.translate(0, true);
    }

    private void setSelected(int year, int month, int day, boolean byUser) {
        final State state = mState;

        // The listener fires only when the date differs, but a user tap plays the click sound even
        // when the same day is tapped again.
        if (state.mSelectedDay != day || state.mSelectedMonth != month || state.mSelectedYear != year) {
            state.mSelectedDay = day;
            state.mSelectedYear = year;
            state.mSelectedMonth = month;

            onSelectedDateChanged(year, month, day, byUser);
        }

        if (byUser) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
    }

    /**
     * needValidate false means snap back to the current month without changing it. Otherwise the
     * month steps by one when validateTranslate allows it, and the offset then animates to rest.
     */
    private void translate(boolean previous, boolean needValidate, boolean animation) {
        mTranslateHelper.abort();

        boolean changed = needValidate && validateTranslate(previous);

        if (changed) {
            mCalendar.clear();
            mCalendar.set(Calendar.YEAR, mState.mCurrentYear);
            mCalendar.set(Calendar.MONTH, mState.mCurrentMonth);
            // Adding months rolls the year, so stepping forward from December lands in January of
            // the next year.
            mCalendar.add(Calendar.MONTH, previous ? -1 : 1);

            final int year = mCalendar.get(Calendar.YEAR);
            final int month = mCalendar.get(Calendar.MONTH);

            changed = month != mState.mCurrentMonth || year != mState.mCurrentYear;

            if (changed) {
                mState.mCurrentYear = year;
                mState.mCurrentMonth = month;

                onCurrentMonthChanged(year, month);
            }

        } else if (mCalendarTable.mOffset == 0) {
            return;
        }

        final int width = mCalendarTable.mWidth;

        // Without animation, or before the table is measured, the table jumps straight to rest.
        if (!animation || width == 0) {
            mTranslateHelper.translate(0, changed);
            return;
        }

        int endX;

        // After a month change the old month lies on the opposite side of the new one, so the
        // start offset is re-based by one width. Example with width 700: releasing a drag toward
        // the previous month at offset -500 gives a start of 200, which animates from 200 to 0.
        if (changed) {
            if (previous) {
                if (mCalendarTable.mOffset < -width) {
                    endX = Math.max(mCalendarTable.mOffset + width, -width);

                } else if (mCalendarTable.mOffset < 0) {
                    endX = mCalendarTable.mOffset + width;

                } else {
                    // A step from rest, such as a button press, starts one full width away, so the
                    // old month slides out fully.
                    endX = width;
                }
            } else {
                if (mCalendarTable.mOffset > width) {
                    endX = Math.min(mCalendarTable.mOffset - width, width);

                } else if (mCalendarTable.mOffset > 0) {
                    // Example with width 700 and offset 300 moving to the next month: the start is
                    // -400.
                    endX = mCalendarTable.mOffset - width;

                } else {
                    endX = -width;
                }
            }
        } else {
            // Without a month change, the table animates from its current offset back to 0.
            endX = Math.min(Math.max(mCalendarTable.mOffset, -width), width);
        }

        // The Scroller runs from endX to 0.
        mTranslateHelper.animation(endX, computeDuration(endX));
    }

    /**
     * A fixed mDuration wins. Otherwise the length is distance × scale × density in milliseconds,
     * with a floor. Example: 700 px at scale 1 and density 2 gives 1400 ms, and 20 px at density 1
     * gives 20, raised to 100.
     */
    private int computeDuration(int delta) {
        if (mDuration != 0) {
            return mDuration;
        }

        final float multiplier = this.getResources().getDisplayMetrics().density;

        return Math.max((int) Math.ceil(Math.abs(delta * mDurationScale * multiplier)), MIN_TRANSLATE_DURATION);
    }

    /**
     * Expects mCalendar at day 1 of the month under the touch and coordinates local to that month.
     * Points inside a divider gap miss. With cell 100 and divider 2 (stride 102), x=205 hits
     * column 2, while x=101 lies in a divider and misses.
     */
    private boolean computePressed(float actualX, float actualY) {
        final int cellWidth = mConfiguration.mCellWidth + mConfiguration.mColumnDividerSize;
        final int cellHeight = mConfiguration.mCellHeight + mConfiguration.mRowDividerSize;

        if (actualX < 0 || actualX > mCalendarTable.getWidth() || actualY < 0 || actualY > mCalendarTable.getHeight() ||
                actualX % cellWidth > mConfiguration.mCellWidth ||
                actualY % cellHeight > mConfiguration.mCellHeight) {
            return false;
        }

        final int row = (int) (actualY / cellHeight);

        // Touches below the last row of this month's grid miss.
        if (row >= mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH)) {
            return false;
        }

        // Day offset from the 1st. For a month starting on Wednesday (DAY_OF_WEEK 4), row 0 column
        // 1 gives 0+1-4+1=-2, two days before the 1st in the previous month. Row 1 column 3 gives
        // 7, which is the 8th.
        final int index = row * COLUMN_COUNT + (int) (actualX / cellWidth) - mCalendar.get(Calendar.DAY_OF_WEEK) + 1;

        mCalendar.add(Calendar.DATE, index);

        final int year = mCalendar.get(Calendar.YEAR);

        // Overflow cells outside the year range cannot be pressed.
        if (year < MIN_YEAR || year > MAX_YEAR) {
            return false;
        }

        final int day = mCalendar.get(Calendar.DATE);
        final int month = mCalendar.get(Calendar.MONTH);
        final State state = mState;

        // The table is redrawn only when the pressed cell actually changes.
        if (!state.mPressed || state.mPressedDay != day || state.mPressedYear != year || state.mPressedMonth != month) {
            state.mPressed = true;
            state.mPressedDay = day;
            state.mPressedYear = year;
            state.mPressedMonth = month;

            mCalendarTable.invalidate();
        }

        return true;
    }

    private void onMotionUp(int initialVelocity) {
        if (mDragging) {
            // A positive x velocity means a rightward fling, which shows the previous month.
            if (Math.abs(initialVelocity) > mMinimumVelocity) {
                translate(initialVelocity > 0, true, true);

            } else if (mCalendarTable.mValid) {
                // Slow release: past half the width commits to the month shown on that side, and
                // otherwise the table snaps back.
                if (Math.abs(mCalendarTable.mOffset) > mCalendarTable.mWidth / 2) {
                    translate(mCalendarTable.mOffset < 0, true, true);

                } else {
                    translate(mCalendarTable.mOffset < 0, false, true);
                }
            }

            mDragging = false;

            if (mState.mPressed) {
                mState.mPressed = false;
                mCalendarTable.invalidate();
            }

        } else if (mState.mPressed) {
            mState.mPressed = false;

            setSelected(mState.mPressedYear, mState.mPressedMonth, mState.mPressedDay, true);

            // Months from the shown month to the selection. For example, November (10) to January
            // (0) of the next year gives 12+(0-10)=2.
            final int delta = compareMonth(mState.mCurrentYear, mState.mCurrentMonth, mState.mSelectedYear, mState.mSelectedMonth);

            if (delta != 0) {
                // More than one month away jumps there. An adjacent month is animated to, with a
                // negative delta meaning the previous month.
                if (Math.abs(delta) > 1) {
                    translate(mState.mSelectedYear, mState.mSelectedMonth);

                } else {
                    translate(delta < 0);
                }

            } else {
                // Same month: only redraw, to show the new selection.
                mCalendarTable.invalidate();
            }
        }

        // Ends the gesture: later move events are ignored until the next down event, and the
        // tracker is released.
        mActivePointerId = INVALID_POINTER;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the pointer that went up, extracted from the packed action value.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == mActivePointerId) {
            // Switches to the other pointer and re-bases the last x so the offset does not jump.
            // The tracker is cleared so old samples do not skew velocity.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(newPointerIndex) - mCalendarTable.getLeft();
            mActivePointerId = ev.getPointerId(newPointerIndex);

            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    private int computeCurrentVelocity() {
        int initialVelocity = 0;

        if (mVelocityTracker != null) {
            final int activePointerIndex = mActivePointerId;

            if (activePointerIndex != INVALID_POINTER) {
                final VelocityTracker velocityTracker = mVelocityTracker;

                // Units of 1000 give pixels per second, capped at the platform maximum.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                initialVelocity = (int) velocityTracker.getXVelocity(activePointerIndex);
            }
        }

        return initialVelocity;
    }

    private void requestDisallowParentInterceptTouchEvent() {
        final ViewParent parent = getParent();

        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Requires a non-null mController. Each call reformats the label from the shown month.
     */
    private void updateController() {
        if (mController.mNextButton != null) {
            mController.mNextButton.setEnabled(validateTranslate(false));
        }

        if (mController.mPreviousButton != null) {
            mController.mPreviousButton.setEnabled(validateTranslate(true));
        }

        if (mController.mMonthTextView != null && mController.mDateFormat != null) {
            mCalendar.clear();
            mCalendar.set(Calendar.YEAR, mState.mCurrentYear);
            mCalendar.set(Calendar.MONTH, mState.mCurrentMonth);

            // A format set after the controller was attached gets the time zone on its first use
            // here.
            if (!mController.mHasTimeZone) {
                mController.mDateFormat.setTimeZone(mCalendar.getTimeZone());
                mController.mHasTimeZone = true;
            }

            mController.mMonthTextView.setText(mController.mDateFormat.format(mCalendar.getTime()));
        }
    }

    /**
     * Sunday first with a minimal first week of 1 makes WEEK_OF_MONTH count grid rows. For
     * example, a 31-day month starting on Saturday spans 6 rows.
     */
    private static Calendar generateCalendar() {
        final Calendar calendar = new GregorianCalendar();

        calendar.clear();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);

        return calendar;
    }

    /**
     * Size of n cells with n-1 dividers between them. With cell 100 and divider 2, seven columns
     * give 712. Passing i also gives the x where the divider after column i starts, such as 202
     * for i=2.
     */
    private static int computeSize(Configuration configuration, int number, boolean isWidth) {
        if (isWidth) {
            return configuration.mCellWidth * number + configuration.mColumnDividerSize * (number - 1);

        } else {
            return configuration.mCellHeight * number + configuration.mRowDividerSize * (number - 1);
        }
    }

    /**
     * Signed difference in months from the first month to the second.
     */
    private static int compareMonth(int fromYear, int fromMonth, int toYear, int toMonth) {
        return (toYear - fromYear) * MONTN_COUNT + (toMonth - fromMonth);
    }

    /**
     * Plain settings holder. The drawer keeps its own copy, filled by setConfiguration, while
     * getConfiguration hands out copies.
     */
    public static final class Configuration {
        private int mCellWidth;
        private int mCellHeight;
        private int mRowDividerSize;
        private int mColumnDividerSize;
        private int mBackgroundColor;
        private int mRowDividerColor;
        private int mColumnDividerColor;
        private CellDrawable mCellDrawable;

        public Configuration() {
        }

        private Configuration(Configuration configuration) {
            if (configuration != null) {
                this.set(configuration);
            }
        }

        public void setCellWidth(int width) {
            mCellWidth = width;
        }

        public void setCellHeight(int height) {
            mCellHeight = height;
        }

        public void setRowDividerSize(int rowDividerSize) {
            mRowDividerSize = rowDividerSize;
        }

        public void setColumnDividerSize(int columnDividerSize) {
            mColumnDividerSize = columnDividerSize;
        }

        public void setBackgroundColor(int color) {
            mBackgroundColor = color;
        }

        public void setRowDividerColor(int color) {
            mRowDividerColor = color;
        }

        public void setColumnDividerColor(int color) {
            mColumnDividerColor = color;
        }

        /**
         * The same drawable set twice is ignored. A new one adopts its intrinsic size as the cell
         * size only when both dimensions are positive.
         */
        public void setCellDrawable(CellDrawable cellDrawable) {
            if (mCellDrawable != cellDrawable) {
                mCellDrawable = cellDrawable;

                if (cellDrawable != null) {
                    final int width = cellDrawable.getIntrinsicWidth();

                    if (width > 0) {
                        final int height = cellDrawable.getIntrinsicHeight();

                        if (height > 0) {
                            this.setCellWidth(width);
                            this.setCellHeight(height);
                        }
                    }
                }
            }
        }

        /**
         * Size fields take precedence: any size difference means remeasure, even if colours also
         * changed.
         */
        private int check(Configuration configuration) {
            if (mCellWidth != configuration.mCellWidth || mCellHeight != configuration.mCellHeight ||
                    mRowDividerSize != configuration.mRowDividerSize || mColumnDividerSize != configuration.mColumnDividerSize) {
                return CHECK_NEED_INVALIDATE_AND_MEASURE;

            } else if (mBackgroundColor != configuration.mBackgroundColor ||
                    mRowDividerColor != configuration.mRowDividerColor ||
                    mColumnDividerColor != configuration.mColumnDividerColor ||
                    mCellDrawable != configuration.mCellDrawable) {
                return CHECK_NEED_INVALIDATE;

            }

            return CHECK_NO_CHANGE;
        }

        private void set(Configuration configuration) {
            mCellWidth = configuration.mCellWidth;
            mCellHeight = configuration.mCellHeight;
            mRowDividerSize = configuration.mRowDividerSize;
            mColumnDividerSize = configuration.mColumnDividerSize;
            mBackgroundColor = configuration.mBackgroundColor;
            mRowDividerColor = configuration.mRowDividerColor;
            mColumnDividerColor = configuration.mColumnDividerColor;
            // The drawable reference is shared, not copied, so the caller and the drawer use the
            // same instance.
            mCellDrawable = configuration.mCellDrawable;
        }
    }

    /**
     * Paints one day cell. Before each draw the table writes the day, month, year and flags, and
     * subclasses read them through the getters. The inset is 0, so the wrapped drawable fills the
     * cell bounds.
     */
    public static abstract class CellDrawable extends InsetDrawable {
        private static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};

        /**
         * Ordered so that the value from compute() indexes the matching set. For example, 5
         * selects ENABLED_SELECTED_STATE_SET.
         */
        public static final int[][] STATES = {
                EMPTY_STATE_SET, SELECTED_STATE_SET, PRESSED_STATE_SET, PRESSED_SELECTED_STATE_SET,
                ENABLED_STATE_SET, ENABLED_SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, PRESSED_ENABLED_SELECTED_STATE_SET,
        };

        private int mHeight;
        private int mWidth;

        private int mDay;
        private int mYear;
        private int mMonth;

        private boolean mSelected;
        private boolean mPressed;
        private boolean mEnabled;

        public CellDrawable(Drawable drawable) {
            super(drawable, 0);
        }

        public boolean isCurrentlyEnabled() {
            return mEnabled;
        }

        public boolean isCurrentlyPressed() {
            return mPressed;
        }

        public boolean isCurrentlySelected() {
            return mSelected;
        }

        public int getCurrentDay() {
            return mDay;
        }

        public int getCurrentYear() {
            return mYear;
        }

        public int getCurrentMonth() {
            return mMonth;
        }

        // index into STATES: enabled = 4, pressed = 2, selected = 1
        public int compute() {
            // Example: an enabled, pressed, unselected day gives 4|2 = 6, which is
            // PRESSED_ENABLED_STATE_SET.
            int result = 0;

            if (mEnabled) {
                result |= 4;
            }

            if (mPressed) {
                result |= 2;
            }

            if (mSelected) {
                result |= 1;
            }

            return result;
        }

        /**
         * Places a cell whose size was set by setConfiguration at the given top-left corner.
         */
        private void setBounds(int left, int top) {
            this.setBounds(left, top, mWidth + left, mHeight + top);
        }
    }

    public static final class TitleBar {
        private static final float DEFAULT_TEXT_SIZE = 12f;

        /**
         * Seven labels, one per grid column. The first column holds Sunday because the calendar
         * starts weeks on Sunday.
         */
        public static final String[] DEFAULT_WEEKS = new String[]{"日", "一", "二", "三", "四", "五", "六"};

        private String[] mWeeks = DEFAULT_WEEKS;
        private int mTextColor;
        private float mTextSize = DEFAULT_TEXT_SIZE;
        private int mBackgroundColor;
        private int mHeight;
        private boolean mFakeBoldText;

        public void setWeeks(String[] weeks) {
            mWeeks = weeks;
        }

        public void setTextColor(int textColor) {
            mTextColor = textColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
        }

        public void setHeight(int height) {
            // Height 0, including clamped negative values, hides the weekday row entirely.
            mHeight = Math.max(height, 0);
        }

        public void setTextSize(float textSize) {
            // Stored as raw pixels. The overloads below convert from another unit through
            // TypedValue.
            mTextSize = textSize;
        }

        public void setTextSize(int unit, float textSize, Context context) {
            this.setTextSize(unit, textSize, context.getResources());
        }

        public void setTextSize(int unit, float textSize, Resources resources) {
            this.setTextSize(unit, textSize, resources.getDisplayMetrics());
        }

        public void setTextSize(int unit, float textSize, DisplayMetrics disMetrics) {
            mTextSize = TypedValue.applyDimension(unit, textSize, disMetrics);
        }

        public void setFakeBoldText(boolean fakeBoldText) {
            mFakeBoldText = fakeBoldText;
        }
    }

    /**
     * Field initializers read MIN_YEAR when the drawer constructs this object, so both the shown
     * month and the selection start at January 1 of that year.
     */
    private static final class State {
        public int mPressedYear;
        public int mPressedMonth;
        public int mPressedDay;

        public int mSelectedYear = MIN_YEAR;
        public int mSelectedMonth = 0;
        public int mCurrentYear = mSelectedYear;
        public int mCurrentMonth = 0;
        public boolean mPressed;
        public int mSelectedDay = 1;

        /**
         * True when the pressed cell belongs to the given month. The day is compared by the
         * caller.
         */
        public boolean isPressable(int year, int month) {
            return mPressed && month == mPressedMonth && year == mPressedYear;
        }

        public boolean isSelectable(int year, int month) {
            return month == mSelectedMonth && year == mSelectedYear;
        }
    }

    /**
     * The weekday label row, with its width matched to the grid and its height taken from the
     * TitleBar.
     */
    private static class CalendarTitle extends View {
        private final Configuration mConfiguration;
        private final Rect mRect = new Rect();
        private final Paint mPaint = new Paint();

        private TitleBar mTitleBar;
        private int mHeight;

        public CalendarTitle(Context context, Configuration configuration) {
            super(context);

            mConfiguration = configuration;

            initialize(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = computeSize(mConfiguration, COLUMN_COUNT, true);

            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final TitleBar titleBar = mTitleBar;

            if (titleBar == null || titleBar.mHeight <= 0) {
                return;
            }

            if (titleBar.mBackgroundColor != 0) {
                mPaint.setColor(titleBar.mBackgroundColor);
                canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mPaint);
            }

            // A missing label array or a text colour of 0 skips the labels but keeps the
            // background.
            if (titleBar.mWeeks == null || titleBar.mTextColor == 0) {
                return;
            }

            mPaint.setColor(titleBar.mTextColor);

            canvas.save();
            // Moves the origin to the centre of the first cell at mid-height. With centre text
            // alignment, each label is then centred over its column.
            canvas.translate(mConfiguration.mCellWidth / 2f, mHeight / 2f);

            final int length = Math.min(titleBar.mWeeks.length, COLUMN_COUNT);

            for (int i = 0; i < length; i++) {
                final String  text = titleBar.mWeeks[i];

                if (text != null) {
                    mPaint.getTextBounds(text, 0, text.length(), mRect);

                    // Drops the baseline by half the text height so the glyphs sit vertically
                    // centred on the row.
                    canvas.drawText(
                            text, computeSize(mConfiguration, i, true),
                            (mRect.bottom - mRect.top) / 2f, mPaint);
                }
            }

            canvas.restore();
        }

        public void reset(TitleBar titleBar) {
            mTitleBar = titleBar;

            int height = 0;

            if (titleBar != null) {
                height = titleBar.mHeight;

                mPaint.setTextSize(titleBar.mTextSize);
                mPaint.setFakeBoldText(titleBar.mFakeBoldText);
            }

            // Layout is requested only when the height changes. A redraw always happens.
            if (mHeight != height) {
                mHeight = height;
                requestLayout();
            }

            invalidate();
        }

        private void initialize(Context context) {
            mHeight = 0;
            mPaint.setAntiAlias(true);
            mPaint.setTextAlign(Paint.Align.CENTER);

            // Makes sure onDraw is called for this view.
            this.setWillNotDraw(false);
        }
    }

    /**
     * The day grid. It draws the shown month and, while shifted, the neighbouring month beside it,
     * and its height blends between the two months' row counts.
     */
    private static class CalendarTable extends View {
        private final State mState;
        private final Paint mPaint;
        private final Calendar mCalendar;
        private final Configuration mConfiguration;

        /**
         * Horizontal shift in pixels, clamped to ±mWidth. A negative value reveals the previous
         * month on the left, and a positive value reveals the next month on the right.
         */
        private int mOffset;
        /**
         * True only when both measured width and height are nonzero. Touch handling and drawing
         * skip the grid otherwise.
         */
        private boolean mValid;
        private int mHeight;
        private int mWidth;

        public CalendarTable(Context context, State state, Configuration configuration) {
            super(context);

            mState = state;
            mPaint = new Paint();
            mCalendar = generateCalendar();
            mConfiguration = configuration;

            initialize(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!mValid) {
                return;
            }

            final Configuration configuration = mConfiguration;

            if (configuration.mBackgroundColor != 0) {
                mPaint.setColor(configuration.mBackgroundColor);
                canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
            }

            final Calendar calendar = mCalendar;

            // Starts at day 1 of the shown month, which draw expects.
            calendar.clear();
            calendar.set(Calendar.YEAR, mState.mCurrentYear);
            calendar.set(Calendar.MONTH, mState.mCurrentMonth);

            if (mOffset == 0) {
                this.draw(canvas, false);

            } else {
                // Draws the shown month shifted by the offset. lightMode restores the calendar to
                // day 1 so it can be stepped to the neighbour.
                canvas.translate(-mOffset, 0);
                this.draw(canvas, true);

                int lineX;

                if (mOffset < 0) {
                    // The previous month sits one width to the left, and the seam divider is drawn
                    // at its right edge.
                    canvas.translate(-mWidth, 0);
                    calendar.add(Calendar.MONTH, -1);

                    this.draw(canvas, false);

                    lineX = mWidth;

                } else {
                    // The next month sits one width to the right, and the seam divider is drawn
                    // just left of it.
                    canvas.translate(mWidth, 0);
                    calendar.add(Calendar.MONTH, +1);

                    this.draw(canvas, false);

                    lineX = -configuration.mColumnDividerSize;
                }

                if (configuration.mColumnDividerColor != 0) {
                    mPaint.setColor(configuration.mColumnDividerColor);

                    canvas.drawRect(lineX, 0, lineX + configuration.mColumnDividerSize, mHeight, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets the touch fall through to the drawer, which does all the
            // hit-testing.
            return false;
        }

        public void reset(int offset, boolean needMeasure) {
            if (offset < 0) {
                // At the ends of the range no neighbour exists, so the shift is dropped to 0.
                if (mState.mCurrentYear == MIN_YEAR && mState.mCurrentMonth == 0) {
                    offset = 0;
                }

            } else if (offset > 0) {
                if (mState.mCurrentYear == MAX_YEAR && mState.mCurrentMonth == 11) {
                    offset = 0;
                }
            }

            // Remeasures only when asked or when the offset changed, but always redraws.
            if (needMeasure || mOffset != offset) {
                this.measure(offset);
            }

            this.invalidate();
        }

        private void initialize(Context context) {
            mValid = false;

            mPaint.setStyle(Paint.Style.FILL);
            this.setWillNotDraw(false);
        }

        private void measure(int offset) {
            final int width = computeSize(mConfiguration, COLUMN_COUNT, true);

            // Clamps the offset to one table width either way.
            mOffset = Math.min(Math.max(offset, -width), width);

            int height;

            if (width != 0) {
                final Calendar calendar = mCalendar;

                calendar.clear();
                calendar.set(Calendar.YEAR, mState.mCurrentYear);
                calendar.set(Calendar.MONTH, mState.mCurrentMonth);

                final int fromHeight = computeSize(mConfiguration, calendar.getActualMaximum(Calendar.WEEK_OF_MONTH), false);

                if (mOffset == 0) {
                    height = fromHeight;

                } else {
                    // While shifted, the height moves linearly toward the neighbour's. With a
                    // 5-row height of 508 and a 6-row height of 610 at offset 350 of width 712,
                    // the height is 508+102*350/712 = 558.
                    calendar.add(Calendar.MONTH, mOffset < 0 ? -1 : 1);

                    final int toHeight = computeSize(mConfiguration, calendar.getActualMaximum(Calendar.WEEK_OF_MONTH), false);
                    final int absOffset = Math.abs(mOffset);

                    // A requested offset of a full width or more uses the neighbour's height
                    // directly.
                    if (offset >= width) {
                        height = toHeight;

                    } else {
                        height = fromHeight - (fromHeight - toHeight) * absOffset / width;
                    }
                }
            } else {
                height = 0;
            }

            // Layout is requested only when the size changes, so frames that keep the same height
            // do not trigger layout passes.
            if (mWidth != width || mHeight != height) {
                mValid = width != 0 && height != 0;
                mWidth = width;
                mHeight = height;

                requestLayout();
            }
        }

        /**
         * Expects mCalendar at day 1 of the month to draw. After leading cells it is left at the
         * previous month's last day unless lightMode moves it back to day 1.
         */
        private void draw(Canvas canvas, boolean lightMode) {
            final Configuration configuration = mConfiguration;
            final int rows = mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
            final int height = computeSize(configuration, rows, false);

            if (configuration.mColumnDividerColor != 0) {
                mPaint.setColor(configuration.mColumnDividerColor);

                for (int i = 1; i < COLUMN_COUNT; i++) {
                    final int x = computeSize(configuration, i, true);

                    canvas.drawRect(x, 0, x + configuration.mColumnDividerSize, height, mPaint);
                }
            }

            if (configuration.mRowDividerColor != 0) {
                mPaint.setColor(configuration.mRowDividerColor);

                for (int i = 1; i < rows; i++) {
                    final int y = computeSize(configuration, i, false);

                    canvas.drawRect(0, y, mWidth, y + configuration.mRowDividerSize, mPaint);
                }

                // When the table is taller than this month's rows, for example while blending
                // toward a 6-row neighbour, a divider closes off the bottom row.
                if (height < mHeight) {
                    canvas.drawRect(0, height, mWidth, height + configuration.mRowDividerSize, mPaint);
                }
            }

            if (configuration.mCellDrawable == null) {
                return;
            }

            final CellDrawable drawable = configuration.mCellDrawable;
            final int cellWidth = configuration.mCellWidth + configuration.mColumnDividerSize;
            final int cellHeight = configuration.mCellHeight + configuration.mRowDividerSize;
            // Column of the 1st, with Sunday as 0.
            final int startIndex = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            final int endIndex = startIndex + mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            drawable.mYear = mCalendar.get(Calendar.YEAR);
            drawable.mMonth = mCalendar.get(Calendar.MONTH);

            boolean selected = mState.isSelectable(drawable.mYear, drawable.mMonth);
            boolean pressed = mState.isPressable(drawable.mYear, drawable.mMonth);
            drawable.mEnabled = true;

            // Cells run row-major from the 1st. With startIndex 3, day 10 has i=12, which is
            // column 5 of row 1.
            for (int i = startIndex; i < endIndex; i++) {
                drawable.mDay = i - startIndex + 1;
                drawable.mPressed = pressed && drawable.mDay == mState.mPressedDay;
                drawable.mSelected = selected && drawable.mDay == mState.mSelectedDay;

                final int x = (i % 7) * cellWidth;
                final int y = (i / 7) * cellHeight;

                drawable.setBounds(x, y);
                drawable.compute();
                drawable.draw(canvas);
            }

            // Leading cells show the end of the previous month, drawn as disabled.
            if (startIndex > 0) {
                mCalendar.add(Calendar.DATE, -1);

                drawable.mYear = mCalendar.get(Calendar.YEAR);
                drawable.mMonth = mCalendar.get(Calendar.MONTH);

                selected = mState.isSelectable(drawable.mYear, drawable.mMonth);
                pressed = mState.isPressable(drawable.mYear, drawable.mMonth);
                drawable.mEnabled = false;

                final int day = mCalendar.get(Calendar.DATE);

                if (lightMode) {
                    mCalendar.add(Calendar.DATE, 1);
                }

                for (int i = 0; i < startIndex; i++) {
                    // Example: with a 30-day previous month and startIndex 3, these cells show
                    // days 28, 29 and 30.
                    drawable.mDay = day - startIndex + i + 1;
                    drawable.mPressed = pressed && drawable.mDay == mState.mPressedDay;
                    drawable.mSelected = selected && drawable.mDay == mState.mSelectedDay;

                    drawable.setBounds(i * cellWidth, 0);
                    drawable.compute();
                    drawable.draw(canvas);
                }

                // The drawable's month is the previous month here, so adding 2 gives the month
                // after the shown one. Otherwise adding 1 to the shown month does the same.
                drawable.mMonth += 2;

            } else {
                drawable.mMonth += 1;
            }

            final int remainder = endIndex % 7;

            if (remainder > 0) {
                // Wraps month values past December into the next year. For example, a shown
                // January whose previous month was December of last year gives 13, which becomes
                // February of this year.
                if (drawable.mMonth >= MONTN_COUNT) {
                    drawable.mMonth %= MONTN_COUNT;
                    drawable.mYear += 1;
                }

                selected = mState.isSelectable(drawable.mYear, drawable.mMonth);
                pressed = mState.isPressable(drawable.mYear, drawable.mMonth);
                drawable.mEnabled = false;

                // Trailing cells fill the rest of the last row with the next month's first days.
                final int y = (rows - 1) * cellHeight;

                for (int i = remainder; i < 7; i++) {
                    drawable.mDay = i - remainder + 1;
                    drawable.mPressed = pressed && drawable.mDay == mState.mPressedDay;
                    drawable.mSelected = selected && drawable.mDay == mState.mSelectedDay;

                    drawable.setBounds(i * cellWidth, y);
                    drawable.compute();
                    drawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Drives offset changes. A single frame applies directly, while animations step a linear
     * Scroller and re-post every ANIMATION_FREQUENCY ms until it finishes.
     */
    private class TranslateHelper implements Runnable {
        private final Scroller mScroller;

        private TranslateHelper(Context context) {
            mScroller = new Scroller(context, new LinearInterpolator());
        }

        @Override
        public void run() {
            // The frame that finishes still applies its final x, so the table ends exactly at the
            // end position.
            final boolean resume = mScroller.computeScrollOffset();
            final int x = mScroller.getCurrX();

            // Forces a remeasure on each frame so the height keeps blending between the two
            // months.
            this.translate(x, true);

            if (resume) {
                post();
            }
        }

        public boolean isFinished() {
            return mScroller.isFinished();
        }

        public void animation(int position, int duration) {
            // An end position of 0 needs no animation and is applied immediately.
            if (position == 0) {
                this.translate(0, true);

            } else {
                // Scrolls from position to 0 by moving -position over the given duration.
                mScroller.startScroll(position, 0, -position, 0, duration);
                post();
            }
        }

        public void abort() {
            // Removes pending frames and stops the Scroller. The table keeps whatever offset the
            // last frame applied.
            CalendarDrawer.this.removeCallbacks(this);
            mScroller.abortAnimation();
        }

        public void refresh(boolean layout) {
            // After a finished animation the Scroller's x is its end value, 0.
            mCalendarTable.reset(mScroller.getCurrX(), layout);
        }

        public void translate(int x, boolean layout) {
            mCalendarTable.reset(x, layout);
        }

        private void post() {
            CalendarDrawer.this.postDelayed(this, ANIMATION_FREQUENCY);
        }
    }

    /**
     * Optional buttons and month label driven by the drawer once it is passed to setController.
     */
    public static final class Controller {
        private TextView mMonthTextView;
        private SimpleDateFormat mDateFormat;
        private View mNextButton;
        private View mPreviousButton;

        /**
         * Whether the date format already uses the calendar's time zone.
         */
        private boolean mHasTimeZone;

        public void setNextButton(View nextButton) {
            mNextButton = nextButton;
        }

        public void setPreviousButton(View previousButton) {
            mPreviousButton = previousButton;
        }

        public void setMonthTextView(TextView monthTextView) {
            mMonthTextView = monthTextView;
        }

        public void setDateFormat(String dateFormat) {
            this.setDateFormat(dateFormat, null);
        }

        public void setDateFormat(String dateFormat, Locale locale) {
            // A null locale uses the default-locale constructor.
            if (locale == null) {
                mDateFormat = new SimpleDateFormat(dateFormat);

            } else {
                mDateFormat = new SimpleDateFormat(dateFormat, locale);
            }
        }
    }

    /**
     * Both callbacks use 0-based months.
     */
    public interface OnCalendarChangedListener {
        void onCurrentMonthChanged(int year, int month);

        void onSelectedDateChanged(int year, int month, int dayOfMonth, boolean byUser);
    }
}
