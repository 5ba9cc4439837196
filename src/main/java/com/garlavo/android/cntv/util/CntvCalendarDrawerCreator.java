/*
 * Builds a configured CalendarDrawer widget from app resources and draws each day cell with its
 * date and an optional schedule count badge. create() wires a title bar, a cell configuration
 * holding a CntvCellDrawable, a border, an inflated header and a controller bound to that header's
 * month label and next/previous buttons. The cell drawable picks its background state and text
 * color in compute(), and in draw() looks up the current day in the schedule counts given through
 * setSchedules().
 */
package com.garlavo.android.cntv.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.widget.CalendarDrawer;

public class CntvCalendarDrawerCreator {

    /**
     * Reads the day, month, year and selection state from the base class at draw time, and takes
     * its text color from the last compute() call, so the color reflects whatever state compute()
     * last chose.
     */
    public static class CntvCellDrawable extends CalendarDrawer.CellDrawable {

        private static final int BACKGROUD_RESOURCE_CELL = R.drawable.calendar_seletor;
        private static final int BACKGROUD_RESOURCE_COUNT = R.drawable.shape_calendar_count;
        private static final int BACKGROUD_RESOURCE_COUNT_SELECTED = R.drawable.shape_calendar_count;
        private final Rect mPadding = new Rect();
        private int mCurrentTextColor;
        /**
         * Text colors indexed like STATES; initialize() fills indices 0 to 7.
         */
        private final int[] mTextColors = new int[STATES.length];
        private final Rect mRect = new Rect();
        private final Paint mDatePaint = new Paint();
        private final Paint mCountPaint = new Paint();
        /**
         * Schedule counts keyed by date as yyyyMMdd; null means no badges are drawn.
         */
        private SparseIntArray mSchedules;
        private final Drawable mCountBackground;
        private final Drawable mSelectedCountBackground;
        private final int mCountBackgroundWidth;
        private final int mCountBackgroundHeight;
        private final int mSelectedCountBackgroundWidth;
        private final int mSelectedCountBackgroundHeight;
        private int width;

        /**
         * Caches both badge drawables and their intrinsic sizes once, so draw() only positions
         * them; the screen width is read from the activity's default display.
         */
        public CntvCellDrawable(Resources resources, Activity activity) {
            super(resources.getDrawable(BACKGROUD_RESOURCE_CELL));

            mCountBackground = resources.getDrawable(BACKGROUD_RESOURCE_COUNT);
            mSelectedCountBackground = resources.getDrawable(BACKGROUD_RESOURCE_COUNT_SELECTED);
            mCountBackgroundWidth = mCountBackground.getIntrinsicWidth();
            mCountBackgroundHeight = mCountBackground.getIntrinsicHeight();

            mSelectedCountBackgroundWidth = mSelectedCountBackground.getIntrinsicWidth();
            mSelectedCountBackgroundHeight = mSelectedCountBackground.getIntrinsicHeight();

            initialize(resources);
            WindowManager w = activity.getWindowManager();
            width = w.getDefaultDisplay().getWidth();

        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            final int day = getCurrentDay();
            final Rect rect = getBounds();

            String text = String.valueOf(day);
            mDatePaint.setColor(mCurrentTextColor);
            // The date is drawn left-aligned starting half a text size left of the cell center,
            // with its baseline half a text size below it; with a 30px text size and center (50,
            // 50) it starts at x 35 on baseline y 65.
            canvas.drawText(text,
                    rect.centerX() - mDatePaint.getTextSize()/2,
                    rect.centerY() + mDatePaint.getTextSize()/2, mDatePaint

            );
            // The key adds the month value plus one: year Y, month value 2 and day 7 give Y*10000
            // + 307; a date missing from the map reads as 0, so no badge is drawn.
            if (mSchedules != null) {
                // schedules are keyed by yyyyMMdd
                final int count = mSchedules.get(getCurrentYear() * 10000
                        + (getCurrentMonth() + 1) * 100 + day, 0);
                if (count > 0) {
                    // Selected cells use the selected badge drawable; both are anchored to the
                    // cell's top-right corner at their intrinsic size.
                    if (isCurrentlySelected()) {
                        mSelectedCountBackground.setBounds(rect.right - mSelectedCountBackgroundWidth,
                                rect.top,
                                rect.right, rect.top + mSelectedCountBackgroundHeight);
                        mSelectedCountBackground.draw(canvas);
                    } else {
                        mCountBackground.setBounds(rect.right - mCountBackgroundWidth,
                                rect.top,
                                rect.right, rect.top + mCountBackgroundHeight);
                        mCountBackground.draw(canvas);
                    }

                    text = String.valueOf(count);
                    mCountPaint.getTextBounds(text, 0, text.length(), mRect);
                    // The count is right-aligned at half the unselected badge's minimum size
                    // inward from the padded top-right corner, plus 2px, whichever badge was
                    // drawn.
                    canvas.drawText(text,
                            rect.right - mPadding.right - mCountBackground.getMinimumWidth() / 2 + 2,
                            rect.top + mPadding.top + mCountBackground.getMinimumHeight() / 2 + 2,
                            mCountPaint);
                }
            }
        }

        @Override
        public int compute() {
            // The base class returns a state index used both to pick the background state set and
            // the matching text color, so both arrays must cover every index it returns.
            final int state = super.compute();
            setState(STATES[state]);
            mCurrentTextColor = mTextColors[state];
            return state;
        }

        public void setSchedules(SparseIntArray schedules) {
            this.mSchedules = schedules;
        }

        private void initialize(Resources resources) {
            getPadding(mPadding);
            final int normalColor = CntvCalendarDrawerCreator.color(resources,
                    R.color.calendar_text_color_table_cell_date_normal);
            CntvCalendarDrawerCreator.color(resources,
                    R.color.calendar_text_color_table_cell_date_pressed);
            CntvCalendarDrawerCreator.color(resources,
                    R.color.calendar_text_color_table_cell_date_selected);
            final int disabledColor = CntvCalendarDrawerCreator.color(resources,
                    R.color.calendar_text_color_table_cell_date_disabled);

            // Only state index 0 gets the disabled color; the other seven indices all use the
            // normal color.
            mTextColors[0] = disabledColor;
            mTextColors[4] = normalColor;
            mTextColors[5] = normalColor;

            mTextColors[1] = normalColor;
            mTextColors[2] = normalColor;
            mTextColors[3] = normalColor;
            mTextColors[6] = normalColor;
            mTextColors[7] = normalColor;

            // Date text is left-aligned because draw() computes its start x, while count text is
            // right-aligned so its x marks where it ends.
            mDatePaint.setAntiAlias(true);
            mDatePaint.setTextAlign(Paint.Align.LEFT);
            mDatePaint.setColor(mTextColors[4]);
            mDatePaint.setTextSize(CntvCalendarDrawerCreator.dimen(resources,
                    R.dimen.calendar_text_size_table_cell_date));
            mDatePaint.setColor(CntvCalendarDrawerCreator.color(resources,
                    R.color.calendar_text_color_table_cell_date_normal));

            mCountPaint.setAntiAlias(true);
            mCountPaint.setTextAlign(Paint.Align.RIGHT);
            mCountPaint.setColor(CntvCalendarDrawerCreator.color(resources,
                    R.color.calendar_text_color_table_cell_date_normal));
            mCountPaint.setTextSize(CntvCalendarDrawerCreator.dimen(resources,
                    R.dimen.calendar_text_size_table_cell_count));
        }
    }

    /**
     * The context must be an Activity, since it is cast here and its window manager supplies the
     * screen width.
     */
    public CntvCalendarDrawerCreator(Context context) {
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.mResources = context.getResources();
    }

    private final Resources mResources;
    private final Context mContext;

    private Activity mActivity;

    /**
     * The header must be inflated and added before createController(), which looks up the month
     * label and navigation buttons inside it.
     */
    public CalendarDrawer create() {
        final CalendarDrawer drawer = new CalendarDrawer(mContext);
        drawer.setTitleBar(createTitle());
        drawer.setConfiguration(createConfiguration());
        drawer.setFakeBorder(this.color(R.color.colorPrimary),
                this.dimen(R.dimen.calendar_size_border));
        final View header = createHeader(drawer);
        drawer.addHeader(header);
        final CalendarDrawer.Controller controller = createController(header);
        drawer.setController(controller);

        return drawer;
    }

    public CalendarDrawer.TitleBar createTitle() {
        final CalendarDrawer.TitleBar title = new CalendarDrawer.TitleBar();
        title.setHeight(dimen(R.dimen.calendar_size_title_height));
        title.setTextSize(dimen(R.dimen.calendar_text_size_title));
        title.setTextColor(color(R.color.calendar_text_color_title));
        title.setBackgroundColor(color(R.color.calendar_color_title_background));
        return title;
    }

    public CalendarDrawer.Configuration createConfiguration() {
        WindowManager wm = mActivity.getWindowManager();
        // Screen width in pixels, used only for phone cell sizes.
        int width = wm.getDefaultDisplay().getWidth();//获取屏幕尺寸

        final CalendarDrawer.Configuration config = new CalendarDrawer.Configuration();
        config.setCellDrawable(createDrawable());
        // Non-phones take fixed cell sizes from dimension resources; on phones integer division
        // sizes the cells, so a 1080px screen gives 154px cells and 1078px of row width.
        if (!DeviceUtil.isPhone(mContext)) {
            config.setCellWidth(dimen(R.dimen.calendar_size_table_cell_width));
            config.setCellHeight(dimen(R.dimen.calendar_size_table_cell_height));
        } else {
            // on phones, seven square cells fill the screen width
            config.setCellWidth(width / 7);
            config.setCellHeight(width / 7);
        }
        config.setRowDividerSize(0);
        config.setColumnDividerSize(0);
        config.setRowDividerColor(color(R.color.calendar_color_divider_row));
        config.setColumnDividerColor(color(R.color.calendar_color_divider_column));
        config.setBackgroundColor(color(R.color.calendar_color_table_background));
        return config;
    }


    public CntvCellDrawable createDrawable() {
        return new CntvCellDrawable(mResources, mActivity);
    }



    public View createHeader(CalendarDrawer drawer) {
        return LayoutInflater.from(mContext).inflate(
                R.layout.comp_calendar_drawer_header, drawer, false);
    }

    public CalendarDrawer.Controller createController(View header) {
        final CalendarDrawer.Controller controller = new CalendarDrawer.Controller();

        // The month label is optional; when present, a String tag on it supplies the controller's
        // date format, and a missing or non-String tag leaves the format unset here.
        final TextView month = (TextView) header.findViewById(R.id.comp_calendar_drawer_month);
        if (month != null) {
            controller.setMonthTextView(month);
            final Object tag = month.getTag();
            if (tag instanceof String) {
                controller.setDateFormat((String) tag);
            }
        }

        // Button views are passed as found, so a header without them hands null to the controller.
        controller.setNextButton(header.findViewById(R.id.comp_calendar_drawer_next));
        controller.setPreviousButton(header.findViewById(R.id.comp_calendar_drawer_previous));
        return controller;
    }


    /**
     * Instance shortcuts bind the creator's resources; the static forms serve the nested drawable,
     * which holds no creator reference.
     */
    private int color(int resource) {
        return color(mResources, resource);
    }

    private int dimen(int resource) {
        return dimen(mResources, resource);
    }

    private static int color(Resources resources, int resource) {
        return resources.getColor(resource);
    }

    private static int dimen(Resources resources, int resource) {
        // Pixel size of the dimension, rounded to a whole pixel by getDimensionPixelSize.
        return resources.getDimensionPixelSize(resource);
    }
}
