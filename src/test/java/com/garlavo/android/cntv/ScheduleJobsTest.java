package com.garlavo.android.cntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.cntv.activity.component.CalendarActivity;
import com.garlavo.android.cntv.activity.component.ContentDetailsActivity;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.fragment.component.ScheduleDetailFragment;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Jobs A7 (the schedule by day) and A8 (the calendar with game counts), from the start; then the refresh rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ScheduleJobsTest {

    /** The tap step at a day of the calendar's month, in the pixels of the screen. */
    private static String pick(CalendarActivity calendar, int day) {
        ViewGroup drawer = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.ll_calendar)).getChildAt(0);
        View table = drawer.getChildAt(drawer.getChildCount() - 1);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int index = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1, cell = table.getWidth() / 7;
        int[] at = new int[2];
        table.getLocationOnScreen(at);
        return "tap:" + (at[0] + index % 7 * cell + cell / 2) + "," + (at[1] + index / 7 * cell + cell / 2);
    }

    @Test
    public void scheduleShowsTheGamesOfTheChosenDayAndTheCalendarMovesIt() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Schedule");
        assertTrue(host.screen().contains("  Live\n  Harbour City\n  1\n  :\n  0\n  River Town\n"));
        assertTrue(host.screen().contains("  Final\n  Grass Open, women's semi-final\n"));
        assertTrue(host.screen().contains("  Upcoming\n  Lake Hawks\n"));
        assertTrue(host.step("tap:Harbour City").top() instanceof ContentDetailsActivity);
        // The served days move with today: yesterday, today and tomorrow have 2, 3 and 2 games.
        LocalDate today = LocalDate.now();
        host.step("back").step(String.format("tap:%02d", today.plusDays(1).getDayOfMonth()));
        assertTrue(host.screen().contains("  Masters, semi-final\n"));
        assertFalse(host.screen().contains("Harbour City\n  1\n"));

        CalendarActivity calendar = (CalendarActivity) host.step("tap:Calendar").step("wait:2").top();
        Field counts = calendar.mCellDrawable.getClass().getDeclaredField("mSchedules");
        counts.setAccessible(true);
        SparseIntArray days = (SparseIntArray) counts.get(calendar.mCellDrawable);
        assertEquals(3, days.get(day(today)));
        assertEquals(2, days.get(day(today.plusDays(1))));
        String previous = today.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM"));
        assertTrue(host.step("tap:Previous").screen().contains("  Previous\n  " + previous + "\n  Next\n"));
        host.step("tap:Today");
        assertTrue(host.screen().contains("  Harbour City\n  1\n"));
        // A day picked in this month's calendar: yesterday, or on the 1st the day after tomorrow.
        calendar = (CalendarActivity) host.step("tap:Calendar").step("wait:2").top();
        boolean first = today.getDayOfMonth() == 1;
        host.step(pick(calendar, first ? 3 : today.getDayOfMonth() - 1));
        assertTrue(host.top().findViewById(R.id.page_title) != null);
        assertTrue(host.screen().contains(first ? "  Bay Giants\n  -\n  :\n  -\n  Lake Hawks\n" : "  North Stars\n"));
    }

    private static int day(LocalDate date) {
        return Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** ScheduleDetailFragment's task: whether it refreshes after a result for a day. */
    private static boolean refreshes(String date, String gs) throws Exception {
        ScheduleDetailFragment fragment = new ScheduleDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(Extras.key(K.SCHEDULES.DATE_STRING), date);
        fragment.setArguments(arguments);
        Constructor<?> task = Class.forName(ScheduleDetailFragment.class.getName() + "$ScheduleTask")
                .getDeclaredConstructor(ScheduleDetailFragment.class);
        task.setAccessible(true);
        Method refreshable = Task.class.getDeclaredMethod("refreshable", Object.class, TaskError.class);
        refreshable.setAccessible(true);
        String json = "{\"games\":[{\"gs\":" + gs.replace(",", "},{\"gs\":") + "}]}";
        Games games = CommonParser.parseFromString(json, new Games());
        return (Boolean) refreshable.invoke(task.newInstance(fragment), games, null);
    }

    @Test
    public void scheduleRefreshesOnlyWhileADayNearTodayHasALiveOrComingGame() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue(refreshes(today, "2,1"));
        assertTrue(refreshes(today, "3,0"));
        assertFalse(refreshes(today, "2,3"));
        assertFalse(refreshes("20200101", "1"));
    }
}
