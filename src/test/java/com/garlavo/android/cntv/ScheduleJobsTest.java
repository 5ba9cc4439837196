/*
 * Drives the app through Host from launch to check the day-by-day schedule, the calendar's per-day
 * game counts and day picking, and the rule that decides whether a day's list refreshes. The
 * helpers translate between forms: pick turns a LocalDate into a tap at that day's cell on screen,
 * page finds the day page currently showing, and day turns a date into the yyyyMMdd integer that
 * is both the calendar's count key and the page's date argument. refreshes reaches the private
 * ScheduleTask and Task.refreshable by reflection. Tests that change the default Locale or
 * TimeZone, or stop the feed server, restore them in finally blocks so later tests start from the
 * usual state.
 */
package com.garlavo.android.cntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.cntv.activity.component.CalendarActivity;
import com.garlavo.android.cntv.activity.component.ContentDetailsActivity;
import com.garlavo.android.cntv.activity.component.MainActivity;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.fragment.component.ScheduleDetailFragment;
import com.garlavo.android.cntv.fragment.component.content.SchedulesContentFragment;
import com.garlavo.android.cntv.util.IntegerCalendar;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.parser.CommonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The schedule by day and the calendar with game counts, from the start; then the refresh rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ScheduleJobsTest {

    /** The tap step at a day of the month that the calendar shows, in the pixels of the screen. */
    private static String pick(CalendarActivity calendar, LocalDate day) {
        // The first child of ll_calendar is taken as the drawer, and the drawer's last child as
        // the table of day cells.
        ViewGroup drawer = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.ll_calendar)).getChildAt(0);
        View table = drawer.getChildAt(drawer.getChildCount() - 1);
        // The table starts weeks on Sunday: getDayOfWeek gives Monday 1 to Sunday 7, so % 7 turns
        // Sunday into column 0. The index is the 1st's column plus day - 1. Cells are treated as
        // square, one seventh of the table's width. For a month starting on Saturday (column 6),
        // day 31 gives index 36: column 1, row 5.
        int index = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1, cell = table.getWidth() / 7;
        int[] at = new int[2];
        table.getLocationOnScreen(at);
        // Taps the centre of the cell. With a 700-pixel table, a cell is 100, so index 36 lands at
        // x = at[0] + 150 and y = at[1] + 550.
        return "tap:" + (at[0] + index % 7 * cell + cell / 2) + "," + (at[1] + index / 7 * cell + cell / 2);
    }

    @Test
    public void scheduleShowsTheGamesOfTheChosenDayAndTheCalendarMovesIt() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Schedule");
        // The expected text follows screen()'s form, one two-space indented line per text: the
        // live game shows its 1 : 0 score between the two teams.
        assertTrue(host.screen().contains("  Live\n  Harbour City\n  1\n  :\n  0\n  River Town\n"));
        assertTrue(host.screen().contains("  Final\n  Grass Open, women's semi-final\n"));
        assertTrue(host.screen().contains("  Upcoming\n  Lake Hawks\n"));
        assertTrue(host.step("tap:Harbour City").top() instanceof ContentDetailsActivity);
        // The served days move with today: yesterday, today and tomorrow have 2, 3 and 2 games.
        LocalDate today = LocalDate.now();
        // Returns to the schedule, then taps the label holding tomorrow's day of the month as two
        // digits; the 5th becomes "tap:05".
        host.step("back").step(String.format("tap:%02d", today.plusDays(1).getDayOfMonth()));
        assertTrue(host.screen().contains("  Masters, semi-final\n"));
        // Tomorrow's list must not hold today's live score line.
        assertFalse(host.screen().contains("Harbour City\n  1\n"));

        // The wait lets the calendar's counts arrive before the private mSchedules array is read.
        CalendarActivity calendar = (CalendarActivity) host.step("tap:Calendar").step("wait:2").top();
        Field counts = calendar.mCellDrawable.getClass().getDeclaredField("mSchedules");
        counts.setAccessible(true);
        SparseIntArray days = (SparseIntArray) counts.get(calendar.mCellDrawable);
        // The keys are day() integers; the counts must match the served 3 games today and 2
        // tomorrow.
        assertEquals(3, days.get(day(today)));
        assertEquals(2, days.get(day(today.plusDays(1))));
        String previous = today.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM"));
        // Previous must move the header to the last month in yyyy-MM form, shown between the
        // Previous and Next buttons.
        assertTrue(host.step("tap:Previous").screen().contains("  Previous\n  " + previous + "\n  Next\n"));
        host.step("tap:Today");
        assertTrue(host.screen().contains("  Harbour City\n  1\n"));
        // A day picked in this month's calendar: yesterday, or on the 1st the day after tomorrow.
        calendar = (CalendarActivity) host.step("tap:Calendar").step("wait:2").top();
        // On the 1st, yesterday lies in the previous month and has no cell in this month's table,
        // so the day after tomorrow is picked instead.
        boolean first = today.getDayOfMonth() == 1;
        host.step(pick(calendar, first ? today.plusDays(2) : today.minusDays(1)));
        // A page title means the calendar has closed back to the main page.
        assertTrue(host.top().findViewById(R.id.page_title) != null);
        assertTrue(host.screen().contains(first ? "  Bay Giants\n  -\n  :\n  -\n  Lake Hawks\n" : "  North Stars\n"));
    }

    /** The page of the day that the schedule shows. */
    private static ScheduleDetailFragment page(Host host) {
        // Stays null when no day page is visible.
        ScheduleDetailFragment page = null;
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // Only the child fragments of a SchedulesContentFragment are searched; other top-level
            // fragments contribute an empty list.
            for (Fragment p : f instanceof SchedulesContentFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                // If several pages report a visible hint, the last one in the list wins.
                page = p.getUserVisibleHint() ? (ScheduleDetailFragment) p : page;
            }
        }
        return page;
    }

    @Test
    public void calendarOfAGermanDeviceStillTakesTheLastDayOfALongMonth() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a first week needs 4 days there
        try {
            Host host = new Host(false).launch().step("tap:Menu").step("tap:Schedule").step("tap:Calendar");
            // The next month that starts on a Thursday to Saturday: its last day is in a row of its own week.
            LocalDate month = LocalDate.now().withDayOfMonth(1);
            // Each turn advances both the tracked month and the calendar, so at least one Next is
            // tapped before the start day is checked against Thursday (4) to Saturday (6).
            do {
                month = month.plusMonths(1);
                host.step("tap:Next");
            } while (month.getDayOfWeek().getValue() < 4 || month.getDayOfWeek().getValue() > 6);
            LocalDate last = month.withDayOfMonth(month.lengthOfMonth());
            // pick still lays the table out with Sunday first; reaching MainActivity shows the
            // tapped cell was taken as a day.
            assertTrue(host.step(pick((CalendarActivity) host.top(), last)).top() instanceof MainActivity); // taken: the calendar closes
            // The page's date argument holds day(last) as text.
            assertEquals(String.valueOf(day(last)), page(host).getArguments().getString(Extras.key(K.SCHEDULES.DATE_STRING)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void calendarPicksTheDaysAroundTheStartOfSummerTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Host host = new Host(false).launch().step("tap:Menu").step("tap:Schedule").step("tap:Calendar");
            // Summer time begins in the night after the last Sunday of March, the one nearest to today.
            LocalDate today = LocalDate.now(), march = today.plusMonths(3).withMonth(3).withDayOfMonth(1);
            // m tracks the month the calendar shows, stepping one month toward March per tap.
            for (LocalDate m = today.withDayOfMonth(1); !m.equals(march); m = m.plusMonths(m.isBefore(march) ? 1 : -1)) {
                host.step(m.isBefore(march) ? "tap:Next" : "tap:Previous");
            }
            LocalDate sunday = march.with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY)), monday = sunday.plusDays(1);
            // That Sunday first, then the Monday after: the first midnight in summer time.
            host.step(pick((CalendarActivity) host.top(), sunday)).step("tap:Calendar");
            // When the last Sunday is the 31st, the Monday falls on 1 April. The reopened calendar
            // is expected to still show March, so Next is needed first.
            if (monday.getMonthValue() == 4) host.step("tap:Next");
            host.step(pick((CalendarActivity) host.top(), monday));
            assertEquals(String.valueOf(day(monday)), page(host).getArguments().getString(Extras.key(K.SCHEDULES.DATE_STRING)));
            // The schedule opened at half past midnight of that Monday starts on it.
            IntegerCalendar opened = new IntegerCalendar();
            // Sets the calendar to 00:30 on that Monday in Berlin time. The day of the month must
            // stay on Monday rather than fall back to Sunday.
            opened.setTime(monday.atTime(0, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            assertEquals(monday.getDayOfMonth(), opened.get(Calendar.DAY_OF_MONTH));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * BASIC_ISO_DATE writes a LocalDate as its eight yyyyMMdd digits; these are read back as one
     * int.
     */
    private static int day(LocalDate date) {
        return Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** ScheduleDetailFragment's task: whether it refreshes after a result for a day. */
    private static boolean refreshes(String date, String gs) throws Exception {
        ScheduleDetailFragment fragment = new ScheduleDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(Extras.key(K.SCHEDULES.DATE_STRING), date);
        fragment.setArguments(arguments);
        // ScheduleTask is a non-static inner class, so its constructor takes the enclosing
        // fragment as its only argument.
        Constructor<?> task = Class.forName(ScheduleDetailFragment.class.getName() + "$ScheduleTask")
                .getDeclaredConstructor(ScheduleDetailFragment.class);
        task.setAccessible(true);
        Method refreshable = Task.class.getDeclaredMethod("refreshable", Object.class, TaskError.class);
        refreshable.setAccessible(true);
        // Turns the comma list into one game per value: "2,1" becomes
        // {"games":[{"gs":2},{"gs":1}]}.
        String json = "{\"games\":[{\"gs\":" + gs.replace(",", "},{\"gs\":") + "}]}";
        Games games = CommonParser.parseFromString(json, new Games());
        // The parsed Games goes in as the result, with a null error.
        return (Boolean) refreshable.invoke(task.newInstance(fragment), games, null);
    }

    @Test
    public void scheduleRefreshesOnlyWhileADayNearTodayHasALiveOrComingGame() throws Exception {
        // Today's date as yyyyMMdd from the device clock; Locale.US keeps the digits ASCII.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Today refreshes when the list holds a 1 or a 0, but not when it holds only 2 and 3. A
        // fixed past day does not refresh even with a 1.
        assertTrue(refreshes(today, "2,1"));
        assertTrue(refreshes(today, "3,0"));
        assertFalse(refreshes(today, "2,3"));
        assertFalse(refreshes("20200101", "1"));
    }

    @Test
    public void aRefreshThatFailsStopsTheSpinner() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Schedule");
        ScheduleDetailFragment today = page(host);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) today.getView().findViewById(R.id.swipe_refresh_layout);
        server.FeedServer.stop(); // the connection is lost
        try {
            // Today's games pulled down: SwipeRefreshLayout calls this at the end of its circle's animation, an end that
            // Robolectric's animation runner does not report to the view.
            today.onRefresh();
            // The spinner must be turning as soon as the refresh starts.
            assertTrue(spinner.isRefreshing());
            // The wait gives the failing request time to report its error.
            host.step("wait:2");
            assertTrue(host.screen().contains(host.top().getString(R.string.NETWORK_CONNECT_ERROR)));
            assertFalse(spinner.isRefreshing());
        } finally {
            // Restarted so later tests find the feed server running.
            server.FeedServer.start();
        }
    }
}
