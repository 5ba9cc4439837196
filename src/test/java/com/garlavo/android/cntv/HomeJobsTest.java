/*
 * Drives the app through Host steps (taps, swipes, links and the back key) against the feed
 * server, then checks the text lines of the screen. Host writes each line with a two-space indent
 * and a newline, so the assertions match whole lines. The first three tests cover Home, Live TV
 * with the score switch, and deep links sent with the app closed and while it runs. The last two
 * parse inline XML with CommonParser to check the channel lookup and the EPG's live and day rules
 * without any screen.
 */
package com.garlavo.android.cntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garlavo.android.cntv.activity.component.ContentDetailsActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.activity.component.SinglePageActivity;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home, live TV, the score switch and deep links, from the start; then the EPG and channel-index rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HomeJobsTest {

    /**
     * Reads the page_title view of the activity now on top; the tests use it to tell Live TV from
     * Schedule.
     */
    private static String title(Host host) {
        return ((TextView) host.top().findViewById(R.id.page_title)).getText().toString();
    }

    @Test
    public void homeShowsItsSectionsAndItsTapsGoWhereTheyLead() throws Exception {
        Host host = new Host(false).launch();
        String home = host.screen();
        for (String s : new String[]{"Live now: Harbour City vs River Town", "Latest games", "1 : 0", "Live", "Final",
                "Upcoming", "101 : 98", "Live now: National League, round 18"}) {
            // Each text is wrapped in two spaces and a newline so it matches a whole line only; a
            // bare "1 : 0" would also match inside "101 : 98".
            assertTrue(s, home.contains("  " + s + "\n"));
        }
        // The carousel's entries: a game opens it, a program plays it, a channel link opens Live TV.
        assertTrue(host.step("tap:Live now: Harbour City vs River Town").top() instanceof ContentDetailsActivity);
        assertTrue(host.screen().contains("Harbour City vs River Town"));
        // back returns to Home; scroll:left swipes the first view that can scroll horizontally,
        // here the carousel, on to its next entry.
        host.step("back").step("scroll:left");
        assertTrue(host.step("tap:Round 25 review: all the goals").top() instanceof SinglePageActivity);
        host.step("tap:Cancel").step("back").step("scroll:left").step("tap:Watch Sports One and Sports Two live");
        assertEquals("Live TV", title(host));
        // A header's More opens its tab.
        host.step("tap:Menu").step("tap:Home").step("tap:More");
        assertEquals("Schedule", title(host));

        // Further down: the news videos and the purchase footer.
        host.step("tap:Menu").step("tap:Home").step("scroll");
        // The two texts sit on adjacent lines, so after one screen of scrolling the snooker row
        // lies directly above the News videos header.
        assertTrue(host.screen().contains("  Live now: Snooker quarter-final\n  News videos\n"));
        assertTrue(host.step("tap:Late winner settles the derby").top() instanceof SinglePageActivity);
        host.step("tap:Cancel").step("back");
        // Logged out, the purchase asks for the login first.
        assertTrue(host.step("tap:Buy a package").top() instanceof LoginActivity);
    }

    @Test
    public void liveTvShowsTheChannelEpgAndTheScoreSwitchHidesScores() throws Exception {
        // The drawer's item (over Home's "Live TV" header) opens the first channel.
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Live TV");
        assertEquals("Live TV", title(host));
        // month is formatted from today's date so that it matches the year-month header the page
        // shows under the live program, whatever day the test runs.
        String screen = host.screen(), month = new java.text.SimpleDateFormat("yyyy'年'MM'月'").format(new java.util.Date());
        // The first channel: the player (its channels need a login), the live program, the EPG from it on.
        assertTrue(screen.contains("Log in to watch this video"));
        assertTrue(screen.contains("  National League, round 18\n  " + month));
        // EPG rows give a start time and then a name, so the live program and the one after it
        // appear as four consecutive lines.
        assertTrue(screen.contains("  12:00\n  National League, round 18\n  15:00\n  Tennis: Men Tour magazine\n"));
        assertTrue(screen.contains("  0:00\n  Overnight: the week's best goals\n"));
        // The next tab: the second channel.
        assertTrue(host.step("scroll:left").screen().contains("  Snooker quarter-final\n  " + month));
        assertTrue(host.screen().contains("  12:00\n  Snooker quarter-final\n  15:00\n  Golf weekly\n"));

        host.step("tap:Menu").step("tap:Home");
        assertTrue(host.screen().contains("  1 : 0\n"));
        // The first tap on Scores hides every score, so Home's game row shows "- : -".
        assertTrue(host.step("tap:Scores").screen().contains("  - : -\n"));
        assertFalse(host.screen().contains("  1 : 0\n"));
        assertEquals("Live TV", title(host.step("tap:Live now: National League, round 18"))); // Home's channel row
        host.step("tap:Menu").step("tap:Schedule");
        assertTrue(host.screen().contains("  Harbour City\n  -\n  :\n  -\n  River Town\n"));
        // Schedule puts each part of a score on its own line; a second tap on Scores brings back
        // the real "1" and "0".
        assertTrue(host.step("tap:Scores").screen().contains("  Harbour City\n  1\n  :\n  0\n  River Town\n"));
        // Logged in, the first channel asks once whether to play on mobile data.
        host.step("tap:Menu").step("tap:Tap to log in").step("type:page_login_account_name=alice")
                .step("type:page_login_account_secret=secret1").step("tap:Log in").step("tap:Live TV");
        // With limit -1 the split keeps trailing empty pieces, so the piece count minus one is the
        // exact number of prompts: "a X b" gives 2 pieces, which means 1 prompt.
        assertEquals(1, host.screen().split("You are on mobile data\\. Play anyway\\?", -1).length - 1);
    }

    @Test
    public void deepLinksOpenTheGameOrTheChannelWarmAndCold() throws Exception {
        // These Hosts are never launched, so the server is started here before the first link
        // step.
        server.FeedServer.start();
        // The stack is empty here, so the ACTION_VIEW intent opens as the first and only activity.
        Host cold = new Host(false).step("link:cntv://game?id=1001");
        assertTrue(cold.top() instanceof ContentDetailsActivity);
        assertTrue(cold.screen().contains("Harbour City vs River Town"));
        cold = new Host(false).step("link:cntv://channel?id=sports2");
        assertEquals("Live TV", title(cold));
        assertTrue(cold.screen().contains("  Snooker quarter-final\n"));

        Host host = new Host(false).launch();
        host.step("link:cntv://channel?id=sports2");
        assertEquals("Live TV", title(host));
        assertTrue(host.screen().contains("  Snooker quarter-final\n"));
        // The same link again, Live TV already current: its drawer row stays marked.
        host.step("link:cntv://channel?id=sports2");
        android.view.ViewGroup tabs = host.top().findViewById(R.id.main_nav_bar_tabs_container);
        int liveTv = 0;
        while (!((Tab) tabs.getChildAt(liveTv).getTag()).getDefaultPage().equals(C.CNTVPage.CHANNEL)) liveTv++;
        assertTrue(tabs.getChildAt(liveTv).isSelected());
        assertTrue(host.step("link:cntv://game?id=1004").top() instanceof ContentDetailsActivity);
        assertTrue(host.screen().contains("North Stars vs East Rockets"));
        // A game the service does not know: the schedule.
        host.step("back").step("link:cntv://game?id=9999");
        // The service does not know id 9999, so the link falls back to the Schedule page.
        assertEquals("Schedule", title(host));
    }

    @Test
    public void aChannelLinkFindsItsChannelPastOneWithoutAnExternalId() throws Exception {
        // The first channel has no extId, so the lookup has to pass over it to reach the second.
        Channels channels = CommonParser.parseFromString("<result><code>ok</code><channels>"
                + "<channel><id>100</id><name>Studio</name></channel>"
                + "<channel><id>101</id><extId>sports1</extId><name>Sports One</name></channel>"
                + "</channels></result>", new Channels());
        assertEquals(1, channels.getChannelIndex("sports1"));
        // The plain id "101" finds the same index as its extId "sports1"; an id that matches
        // nothing gives -1.
        assertEquals(1, channels.getChannelIndex("101"));
        assertEquals(-1, channels.getChannelIndex("sports9"));
    }

    /** A day's EPG feed: programs from each start to the next, the last one an hour long. */
    private static ChannelPrograms epg(String serverDate, String... starts) throws Exception {
        StringBuilder xml = new StringBuilder("<result><serverDate>" + serverDate + "</serverDate><epg><programs>");
        for (int i = 0; i < starts.length; i++) {
            // The last program's end keeps the date part of its start (the first 11 characters)
            // and adds 23:00, so "2026-03-01T15:00" ends at "2026-03-01T23:00".
            String end = i + 1 < starts.length ? starts[i + 1] : starts[i].substring(0, 11) + "23:00";
            // The program's name is "P" plus its start time, for example "P15:00".
            xml.append("<program><channelId>c</channelId><programName>P").append(starts[i].substring(11))
                    .append("</programName><programTime>").append(starts[i]).append(":00.000</programTime><programEndTime>")
                    .append(end).append(":00.000</programEndTime></program>");
        }
        return CommonParser.parseFromString(xml.append("</programs></epg></result>").toString(), new ChannelPrograms());
    }

    @Test
    public void epgMarksTheProgramOnAtServerTimeAndSplitsTodayFromTomorrow() throws Exception {
        // The server time 15:00 is both the end of the 09:00 program and the start of the 15:00
        // one.
        ChannelPrograms today = epg("2026-03-01T15:00:00.000", "2026-03-01T09:00", "2026-03-01T15:00");
        today.initialize(true);
        ChannelPrograms tomorrow = epg("2026-03-02T15:00:00.000", "2026-03-02T09:00");
        tomorrow.initialize(false);
        // The merged list holds today's two programs at indexes 0 and 1 and tomorrow's at index 2.
        ChannelPrograms both = new ChannelPrograms(today, tomorrow);
        both.resetProgramsLiveState();
        // At 15:00 the program that ends then is over and the one that starts then is on.
        assertEquals("P15:00", both.getLiveProgram().getName());
        assertEquals(1, both.getLiveIndex());
        ChannelPrograms.ChannelProgram[] programs = both.getPrograms();
        assertFalse(programs[0].isLive() || programs[2].isLive());
        // The day is read as an int in yyyyMMdd form.
        assertEquals(20260301, programs[1].getDay());
        assertEquals(20260302, programs[2].getDay());
        assertTrue(programs[1].isToday());
        assertFalse(programs[2].isToday());

        // The server time 08:00 falls before the only program, which starts at 09:00, so no
        // program is live and getLiveProgram returns null.
        ChannelPrograms before = epg("2026-03-01T08:00:00.000", "2026-03-01T09:00");
        before.initialize(true);
        before.resetProgramsLiveState();
        assertNull(before.getLiveProgram());
    }
}
