package com.garlavo.android.cntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.widget.listview.PagingRecyclerView;
import com.garlavo.android.cntv.widget.player.CNTVVideoController;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The playback jobs from the start (details, news, programs, full screen, highlights, share) and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PlaybackJobsTest {

    /** A news item opens full screen, asks on mobile data, plays its HLS stream and shares its text. */
    @Test
    public void newsVideoPlaysFullScreenAndShares() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:News");
        assertTrue(host.screen().contains("Rookie scores 40 in overtime win"));
        host.step("tap:Late winner settles the derby");
        assertTrue(host.screen().contains("You are on mobile data. Play anyway?"));
        host.step("tap:OK");
        CNTVVideoController player = player(host.top());
        assertEquals("SinglePageActivity", host.top().getClass().getSimpleName());
        assertTrue(player.isPlaying());
        assertEquals(server.FeedServer.URL + "/video/media/news.m3u8", player.getMediaRequest().getDataSource());
        assertTrue(player.isFullScreen());

        host.top().findViewById(R.id.m_share_panel).performClick();
        Intent send = shadowOf(host.top()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Late winner settles the derby\nA header in the last minute decides the city derby.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** On-demand programs: a tab a sport, 20 programs a page, the next page on scroll and none after the last; a program plays (VOD rules). */
    @Test
    public void programsPageOnScrollAndPlay() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Videos");
        assertTrue(host.screen().contains("Basketball"));
        PagingRecyclerView list = shown(host.top().getWindow().getDecorView(), PagingRecyclerView.class);
        assertEquals(20 + 1, list.getAdapter().getItemCount()); // the first page and the "more" indicator
        for (int i = 0; i < 4; i++) host.step("scroll");
        assertFalse(list.hasMore()); // the second page of two was the last
        assertEquals(25, list.getAdapter().getItemCount());
        assertTrue(host.screen().contains("Round 1 review: all the goals"));

        host.step("tap:Tennis");
        assertTrue(host.screen().contains("Final set of match 1"));

        host.step("tap:Day 2 highlights").step("tap:OK"); // the player controller's rules on a VOD
        CNTVVideoController player = player(host.top());
        assertTrue(player.isPlaying());
        assertFalse(player.isLive());
        assertEquals(600000, player.getDuration());
        player.seekTo(300000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() >= 300000 && player.getCurrentPosition() < 301000);
        player.pauseMedia();
        assertFalse(player.isPlaying());
        player.resumeMedia();
        assertTrue(player.isPlaying());
    }

    /** The highlight list plays its first clip inline (Cancel on mobile data plays nothing); a tapped row plays its own. */
    @Test
    public void highlightsPlayInline() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Highlights").step("tap:Cancel");
        assertTrue(host.screen().contains("Ace down the T to save break point"));
        CNTVVideoController player = player(host.top());
        assertFalse(player.isInPlaybackState());
        host.step("tap:Dunk on the fast break").step("tap:OK");
        assertTrue(player.isPlaying());
        assertEquals(server.FeedServer.URL + "/video/media/highlight.m3u8", player.getMediaRequest().getDataSource());
    }

    /** Full screen in a page: Full screen puts the player over the whole window; back puts it in its place in the page again. */
    @Test
    public void fullScreenFillsTheWindowAndBackRestoresThePage() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Highlights").step("tap:OK").step("tap:360,200");
        CNTVVideoController player = player(host.top());
        Rect page = new Rect(), content = new Rect(), now = new Rect();
        player.getGlobalVisibleRect(page);
        host.top().findViewById(android.R.id.content).getGlobalVisibleRect(content);
        host.step("tap:Full screen");
        assertTrue(player.isFullScreen() && player.getGlobalVisibleRect(now) && now.equals(content));
        host.step("back");
        assertTrue(!player.isFullScreen() && player.getGlobalVisibleRect(now) && now.equals(page) && !page.equals(content));
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
    }

    /** News and highlights on a tablet: the list beside the player, whose first item plays in place. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletNewsAndHighlightsPlayBesideTheList() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:News").step("tap:OK");
        assertTrue(host.screen().contains("Coach extends contract to 2029"));
        assertTrue(host.screen().contains("A header in the last minute decides the city derby."));
        assertTrue(player(host.top()).isPlaying());
        host.step("tap:Menu").step("tap:Highlights").step("tap:OK");
        assertTrue(host.screen().contains("Double substitution at the hour"));
        assertEquals(server.FeedServer.URL + "/video/media/highlight.m3u8", player(host.top()).getMediaRequest().getDataSource());
    }

    /** Game details and the stream rules: paid while logged out, then logged in and paid the game plays and an event seeks it;
     *  a live game has no duration; a blocked league is refused. */
    @Test
    public void detailsNeedLoginPlayAndSeekByEvent() throws Exception {
        server.Passport.setPaid("alice", true);
        try {
            Host host = new Host(false).launch().step("tap:North Stars");
            assertTrue(host.screen().contains("Log in to watch this video"));
            assertTrue(host.screen().contains(java.time.LocalDate.now().minusDays(1).toString())); // the served game of yesterday
            host.step("scroll:left"); // the event tab: the latest event first
            assertTrue(host.screen().contains("1:35:00\n  Final: 101-98\n  0:41:10\n  Three: East Rockets #30"));
            host.step("tap:Log in").step("type:User name=alice").step("type:Password=secret1").step("tap:Log in").step("tap:OK");
            CNTVVideoController player = player(host.top());
            assertTrue(player.isPlaying());
            assertEquals(6000000, player.getDuration());
            host.step("tap:Three: East Rockets #30");
            assertTrue(player.getCurrentPosition() >= 2470000 && player.getCurrentPosition() < 2480000); // 0:41:10

            host.step("back").step("tap:Harbour City").step("tap:OK");
            player = player(host.top());
            assertTrue(player.isPlaying());
            assertTrue(player.isLive());
            assertEquals(0, player.getDuration());

            ConfigManager.putParam("blockLeagues", "csl,cba");
            host.step("back").step("tap:North Stars");
            assertTrue(host.screen().contains("Not available in your region (http://127.0.0.1:18080/)"));
            assertFalse(player(host.top()).isInPlaybackState());
        } finally {
            server.Passport.setPaid("alice", false);
        }
    }

    private static CNTVVideoController player(Activity activity) {
        return shown(activity.getWindow().getDecorView(), CNTVVideoController.class);
    }

    /** The first view of the type that is on the screen. */
    private static <T extends View> T shown(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown() && v.getGlobalVisibleRect(new Rect())) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = shown(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
