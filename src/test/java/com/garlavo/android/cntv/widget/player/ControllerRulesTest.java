package com.garlavo.android.cntv.widget.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.media.control.MediaRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's controller rules the playback jobs rest on, through the app's controller layout. */
@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

    private CNTVVideoController controller;

    private void open(String url, int type) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LayoutInflater.from(activity).inflate(R.layout.comp_video_view, root, true);
        controller = root.findViewById(R.id.controller);
        controller.openMedia(new MediaRequest(url, type));
    }

    private View part(int id) {
        return controller.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the seek bar to the fraction as the user does. */
    private void drag(float fraction) {
        SeekBar bar = (SeekBar) part(R.id.m_seek_bar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress((int) (bar.getMax() * fraction));
        l.onStopTrackingTouch(bar);
        idle();
    }

    // Play/pause, seekTo within a VOD and a live stream's duration are covered from the start by PlaybackJobsTest;
    // these are the state changes and the seek bar in between.
    @Test
    public void aVodShowsLoadingUntilPlayingAndItsSeekBarSeeksWithinTheDuration() {
        open("http://127.0.0.1:18080/video/media/vod.m3u8", 1);
        assertEquals(View.VISIBLE, part(R.id.m_loading_panel).getVisibility()); // preparing
        idle();
        assertEquals(View.GONE, part(R.id.m_loading_panel).getVisibility());
        assertTrue(controller.isPlaying());
        assertEquals("01:00", ((TextView) part(R.id.m_total_time)).getText().toString());

        part(R.id.m_play_pause).performClick(); // paused, so the position stays where the drag puts it
        assertFalse(controller.isPlaying());
        drag(0.25f);
        assertEquals(15000, controller.getCurrentPosition());
    }

    @Test
    public void aLiveStreamShowsAFullDisabledSeekBarThatTakesNoDrag() {
        open("http://127.0.0.1:18080/video/media/live.m3u8", 2);
        idle();
        assertEquals("", ((TextView) part(R.id.m_total_time)).getText().toString());
        SeekBar bar = (SeekBar) part(R.id.m_seek_bar);
        assertFalse(bar.isEnabled());
        assertEquals(bar.getMax(), bar.getProgress());
        drag(0.5f);
        assertTrue(controller.getCurrentPosition() < 1000);
    }

    @Test
    public void aFailedOpenShowsTheMessageAndStopsTheSpinner() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18080/none.m3u8"), new java.io.IOException("gone"));
        open("http://127.0.0.1:18080/none.m3u8", 1);
        idle();
        assertFalse(controller.isPlaying());
        assertEquals(View.VISIBLE, part(R.id.m_message_text).getVisibility());
        assertEquals(View.GONE, part(R.id.waiting_view).getVisibility());
    }
}
