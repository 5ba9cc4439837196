/*
 * Puts a calendar drawer in the sidebar, selects the current date when the view is built, and
 * passes changes in both directions. Month changes and user-made date selections go out through
 * updateConent as int arrays. Updates coming in either select a date or give the cell drawable its
 * schedule counts and redraw the table.
 */
package com.garlavo.android.cntv.fragment.component.sidebar;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.fragment.CntvBaseSidebarFragment;
import com.garlavo.android.cntv.util.CntvCalendarDrawerCreator;
import com.garlavo.android.cntv.widget.CalendarDrawer;
import com.garlavo.common.util.DateUtil;

import java.util.Calendar;

public class CalendarSidebarFragment extends CntvBaseSidebarFragment
        implements CalendarDrawer.OnCalendarChangedListener {

    /**
     * Outgoing update types. SIDEBAR_DATE_CHANGED carries {year, month, day} and
     * SIDEBAR_MONTH_CHANGED carries {year, month}.
     */
    public static final int SIDEBAR_DATE_CHANGED = 1;
    public static final int SIDEBAR_MONTH_CHANGED = 2;

    /**
     * Incoming update types read by onUpdateRequested. CONTENT_DATE_CHANGED expects an int[] of
     * {year, month, day} and CONTENT_SCHEDULES_LOADED expects a SparseIntArray.
     */
    public static final int CONTENT_DATE_CHANGED = 1;
    public static final int CONTENT_SCHEDULES_LOADED = 2;

    private ViewGroup mCalendarContainer;

    private CalendarDrawer mCalendarDrawer;
    /**
     * The drawer's cell drawable, cast so schedule data can be given to it for drawing.
     */
    private CntvCalendarDrawerCreator.CntvCellDrawable mCellDrawable;

    @Override
    protected int getLayout() {
        return R.layout.page_sidebar_calendar;
    }

    @Override
    protected void onFinishCreateView(View contentView, @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) {
        mCalendarContainer = (ViewGroup) contentView.findViewById(R.id.sidebar_calendar_container);
        mCalendarDrawer = new CntvCalendarDrawerCreator(getActivity()).create();
        //noinspection CastToConcreteClass
        mCellDrawable = (CntvCalendarDrawerCreator.CntvCellDrawable) mCalendarDrawer.getCellDrawable();
        Calendar calendar = DateUtil.getCurrCalendar();
        // Calendar.MONTH is zero-based and is passed on unchanged, so the drawer gets the same
        // month convention as java.util.Calendar.
        mCalendarDrawer.select(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        mCalendarDrawer.setOnCalendarChangedListener(this);

        mCalendarContainer.addView(mCalendarDrawer);
    }

    @Override
    public void onCurrentMonthChanged(int year, int month) {
        updateConent(SIDEBAR_MONTH_CHANGED, new int[]{year, month});
    }

    @Override
    public void onSelectedDateChanged(int year, int month, int day, boolean byUser) {
        // Selections reported with byUser false are dropped, so only changes made by the user
        // reach the content.
        if (byUser) {
            updateConent(SIDEBAR_DATE_CHANGED, new int[]{year, month, day});
        }
    }

    @Override
    protected void onUpdateRequested(int updateTpe, Object arg) {
        SparseIntArray schedulesArray;
        switch (updateTpe) {
            case CONTENT_DATE_CHANGED:
                int[] date = (int[]) arg;
                // The array is read as year, month, day, matching what the sidebar itself sends.
                mCalendarDrawer.select(date[0], date[1], date[2]);
                break;

            case CONTENT_SCHEDULES_LOADED:
                // Schedules are applied only when the drawable cast in onFinishCreateView is
                // present.
                if (mCellDrawable != null) {
                    //noinspection TypeMayBeWeakened
                    schedulesArray = (SparseIntArray) arg;
                    mCellDrawable.setSchedules(schedulesArray);
                    // Redraws the table so the new schedule counts appear without changing the
                    // selection.
                    mCalendarDrawer.invalidateTable();
                }
                break;
        }
    }

}
