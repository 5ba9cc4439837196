/*
 * Checks that CommonParser fills the app's beans from XML and JSON: nested lists, derived getters,
 * formatted dates, values placed under a path, and inner classes. It also checks that a failing
 * EPG feed reaches the task's onTaskFailed with the right TaskError. epgError runs a
 * ChannelEPGTask and polls for its callback. It sleeps and idles the main looper so callbacks
 * posted there can run. It gives up after 500 rounds of 10 ms and then returns null.
 */
package com.garlavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.android.cntv.bean.game.Programs;
import com.garlavo.android.cntv.bean.home.HomeDL;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.bean.video.Video;
import com.garlavo.android.cntv.component.ChannelEPGTask;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK rules the feeds of the jobs rest on, through the app's beans, URL helpers and tasks. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Test
    public void xmlAndJsonFeedsFillTheAppBeans() throws Exception {
        HomeDL home = CommonParser.parseFromString("<result><dls>"
                + "<dl><id>1</id><text>Final</text><type>0</type><gameId>g7</gameId></dl>"
                + "<dl><id>2</id><type>2</type><link>channel</link></dl></dls></result>", new HomeDL());
        assertEquals(2, home.getDls().length);
        assertEquals("Final", home.getDls()[0].getText());
        // The dl's gameId is returned by getLinkId.
        assertEquals("g7", home.getDls()[0].getLinkId());
        // A type 2 dl with link "channel" counts as a channel link and not as a game link.
        assertTrue(home.getDls()[1].isChannelLink());
        assertFalse(home.getDls()[1].isGameLink());

        Programs programs = CommonParser.parseFromString("{\"page\": {\"totalPages\": 3}, \"programs\": ["
                + "{\"id\": \"p1\", \"name\": \"Review\", \"releaseDate\": \"2026-12-15T20:00:00.0\"}, {\"id\": \"p2\", \"releaseDate\": \"2026-12-14T21:00:00.0\"}]}",
                new Programs(true));
        assertEquals(3, programs.getPage().getTotalPages());
        assertEquals(2, programs.getPrograms().length);
        assertEquals("Review", programs.getPrograms()[0].getName());
        programs.initialize("yyyy/MM/dd");
        // initialize reformats each program's releaseDate with the given pattern, keeping only the
        // date.
        assertEquals("2026/12/15", programs.getPrograms()[0].getReleaseDateFormat());

        Video video = CommonParser.parseFromString("{\"code\": \"0\", \"serverUrl\": \"top\", \"option\": "
                + "{\"serverUrl\": \"http://cdn/\", \"tags\": {\"progID\": \"p1\"}}}", new Video());
        assertEquals("http://cdn/", video.getServerUrl()); // under "option", as its @AutoFill(path) says
        // tags is filled even though its class is a non-static inner class of the bean.
        assertEquals("p1", video.getTags().getProgID()); // a non-static inner class
    }

    @Test
    public void aFailedFeedReachesTheTaskOnErrorWithItsKind() throws Exception {
        ConfigManager.putParam("tvLiveEpgFeedUrl", server.FeedServer.URL + "/epg/{channelId}.xml?date={date}");
        server.FeedServer.start();
        // With the server up, an unknown channel must fail as DATA_NOT_FOUND. Once the server is
        // stopped, the same request must fail as CONNECTION_ERROR.
        assertEquals(TaskError.DATA_NOT_FOUND, epgError("no-such-channel"));
        server.FeedServer.stop();
        assertEquals(TaskError.CONNECTION_ERROR, epgError("no-such-channel"));
    }

    private static TaskError epgError(String channelId) throws Exception {
        // A one-element array, so the anonymous callback can hand its error back.
        final TaskError[] error = {null};
        new ChannelEPGTask(new TaskContext(), channelId, new ChannelEPGTask.Callback() {
            @Override
            public void onTaskFailed(TaskError e) {
                error[0] = e;
            }

            @Override
            public void onTaskSuccess(ChannelPrograms result) {
                fail("no programs were served");
            }
        }).execute();
        // Stops early once an error arrives. A task that never calls back returns null after about
        // five seconds.
        for (int i = 0; i < 500 && error[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return error[0];
    }
}
