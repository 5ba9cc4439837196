package com.garlavo.android.cntv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlavo.android.cntv.activity.component.MainActivity;
import com.garlavo.android.cntv.activity.component.SplashActivity;
import com.garlavo.android.cntv.appwidget.CntvAppWidgetProvider;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The upgrade download, 3D videos in the stereo player and the home-screen widget, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = Host.Widgets.class)
public class ExtrasJobsTest {

    private static final File DATA = new File("stubs/server/data");

    /** Launches with a served config that has these params added (later ones win) to the shared config. */
    private static Host launchWith(String... params) throws Exception {
        File feed = new File(DATA, "upgrade/offer.xml");
        StringBuilder added = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            added.append("<param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\"/>");
        }
        String config = new String(Files.readAllBytes(new File(DATA, "config.xml").toPath()), "UTF-8");
        Files.write(feed.toPath(), config.replace("</config>", added + "</config>").getBytes("UTF-8"));
        ConfigManager.putParam("configFeedUrl", server.FeedServer.URL + "/upgrade/" + feed.getName());
        try {
            return new Host(false).launch();
        } finally {
            feed.delete();
        }
    }

    /** The texts of the visible views (the widget's views are on no window here). */
    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The last view intent among the activities started since the last call. */
    private static Intent installer(Application app) {
        Intent installer = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) installer = Intent.ACTION_VIEW.equals(i.getAction()) ? i : installer;
        return installer;
    }

    @Test
    public void upgradeDownloadsTheOfferedApkAndAsksTheInstallerToOpenIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + app.getPackageName() + ".apk");
        // The device's package parser reads the download as this app's next version, signed like the installed app.
        Signature[] signer = {new Signature("3082")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signer;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 28;
        archive.signatures = signer;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        Host host = launchWith("proVersion", "28");
        assertTrue(host.screen().contains("New version"));
        host.step("tap:Update now");

        assertArrayEquals(Files.readAllBytes(new File(DATA, "upgrade/app-5.0830.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent installer = installer(app);
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertNull(host.top()); // the splash finished for the installer

        // A later start finds that complete download on disk and hands it to the installer again.
        host = launchWith("proVersion", "28").step("tap:Update now");
        assertFalse(host.screen().contains("Update failed"));
        installer = installer(app);
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertNull(host.top());
    }

    @Test
    public void anOptionalUpgradeThatFailsGoesOnToTheMainScreen() throws Exception {
        Host host = launchWith("proVersion", "28", "upgradeAPK", "missing-{version}.apk"); // not on the server
        host.step("tap:Update now");
        assertTrue(host.screen().contains("Update failed"));
        assertTrue(host.step("tap:OK").top() instanceof MainActivity);
    }

    @Test
    public void aForcedUpgradeThatFailsClosesTheApp() throws Exception {
        // The served file is no package signed like the app, so the installer is not asked.
        Host host = launchWith("isValid", "28");
        assertTrue(host.screen().contains("Update required"));
        host.step("tap:Update now");
        assertTrue(host.screen().contains("Update failed"));
        assertNull(host.step("tap:OK").top());
    }

    @Test
    public void threeDimensionalVideoPlaysInTheStereoPlayerAndReportsThePlayCount() throws Exception {
        ShadowBuild.setProduct("3Di_phone"); // a 3D phone, which offers 3D too
        Host host = new Host(false).launch().step("tap:Menu").step("tap:3D");
        assertTrue(host.screen().contains("Goal of the week in 3D"));
        ShadowLog.clear();
        Activity player = host.step("tap:Slam dunk contest in 3D").top();

        assertTrue(player instanceof MoviePlayerGLActivity);
        assertEquals(server.FeedServer.URL + "/video/media/vod.m3u8", player.getIntent().getStringExtra("VideoInfoVideoUrl"));
        assertTrue(com.zaltatia.playerinterface.Config.gIsPrepared);
        // The play count went to the player's server host, reached through the device's proxy setting.
        assertTrue(ShadowLog.getLogsForTag("way").stream().anyMatch(l -> l.msg.endsWith("={\"code\":0}")));
        // A tap on the picture shows the stereo controller with the video's name.
        assertTrue(host.step("tap:360,640").screen().contains("  Slam dunk contest in 3D\n"));
        // The Mode button (at the foot of the screen) opens the panel of the other modes; a pick switches the player.
        FrameLayout controller = ReflectionHelpers.getField(player, "mController");
        ImageButton mode = controller.findViewById(R.id.playmode);
        for (String[] pick : new String[][]{{"2D", "2", "FLAT"}, {"VR", "1", "VR"}, {"3D", "0", "INTERLEAVE"}}) {
            host.step("tap:688,1248").step("tap:" + pick[0]);
            assertEquals(Integer.parseInt(pick[1]), mode.getDrawable().getLevel());
            assertEquals(pick[2], ReflectionHelpers.getField(controller, "mPlayMode").toString());
            host.step("tap:360,640"); // the controller again, hidden after a while
        }
        // A finger dragging the progress bar keeps the controller shown however long it stays down; it hides a while after release.
        View bar = controller.findViewById(R.id.mediacontroller_progress);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.4f, 10, 0));
        assertTrue(host.step("wait:4").screen().contains("  Slam dunk contest in 3D\n"));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, 10, 0));
        assertFalse(host.step("wait:4").screen().contains("  Slam dunk contest in 3D\n"));
    }

    @Test
    public void theDrawerOffersNo3DTabOnANonArmDevice() throws Exception {
        String[] abis = Build.SUPPORTED_ABIS; // armeabi-v7a here
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64", "arm64-v8a"});
        try {
            String menu = new Host(false).launch().step("tap:Menu").screen();
            assertTrue(menu.contains("Highlights"));
            assertFalse(menu.contains("3D"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
    }

    @Test
    public void widgetShowsTheServedLeaguesAndALeagueStartsTheApp() throws Exception {
        ReflectionHelpers.setStaticField(CntvAppWidgetProvider.class, "sPlayers", null); // a new process
        Host host = new Host(false).launch().step("back").step("widget"); // the app closed
        assertTrue(host.screen().contains("Ice League")); // only in the served leagues
        assertTrue(host.step("tap:Ice League").top() instanceof MainActivity);
        Intent league = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            league = i.getComponent() != null && i.getComponent().getClassName().equals(SplashActivity.class.getName()) && i.hasExtra(Extras.key(K.APPWIDGET.ID)) ? i : league;
        }
        assertEquals("nhl", league.getStringExtra(Extras.key(K.APPWIDGET.ID)));
    }

    @Test
    public void widgetLoadsThenFallsBackToTheBundledLeaguesWhenOffline() throws Exception {
        ReflectionHelpers.setStaticField(CntvAppWidgetProvider.class, "sPlayers", null);
        server.FeedServer.stop();
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CntvAppWidgetProvider.class, R.layout.page_appwidget);
        assertTrue(texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), new ArrayList<>()).contains("Loading…"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && !shown.contains("Snooker"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), new ArrayList<>());
        }
        assertTrue(shown.contains("Snooker")); // only in the asset default_leagues.json
        assertFalse(shown.contains("Loading…"));
    }
}
