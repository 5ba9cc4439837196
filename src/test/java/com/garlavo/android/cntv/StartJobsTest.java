/*
 * Launches the app through Host to check the start sequence, the drawer's tabs, the reopening of
 * the last chosen page, the offline and upgrade dialogs, and the periodic client timestamp. title
 * reads the page title of the top activity. Config is changed through ConfigManager.putParam, or
 * by writing an upgrade feed built from the stub config.xml, which is deleted in finally.
 */
package com.garlavo.android.cntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.garlavo.android.cntv.activity.component.MainActivity;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start, the drawer menu (page title, last tab restored) and the client timestamp, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartJobsTest {

    private static String title(Host host) {
        return ((TextView) host.top().findViewById(R.id.page_title)).getText().toString();
    }

    @Test
    public void startOpensMainWithTheConfigTabsAndReopensTheLastPage() throws Exception {
        List<String> resumed = new ArrayList<>();
        // Only activities resumed while not finishing are recorded, so the expected list holds the
        // splash and main screens in order.
        ActivityLifecycleCallback record = (a, stage) -> {
            if (stage == Stage.RESUMED && !a.isFinishing()) resumed.add(a.getClass().getSimpleName());
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(record);
        Host host = new Host(false).launch();
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(record); // held weakly until here
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), resumed);
        assertEquals("Home", title(host));

        StringBuilder tabs = new StringBuilder();
        // A tab's options are read with Boolean.parseBoolean, which returns false for null or for
        // anything but "true" in any case. Tabs whose options are not true must each appear in the
        // menu as a two-space indented line.
        for (Tab tab : ConfigManager.getTabs("main")) {
            if (!Boolean.parseBoolean(tab.getOptions())) tabs.append("  ").append(tab.getText()).append('\n');
        }
        assertTrue(host.step("tap:Menu").screen().contains(tabs));
        host.step("tap:Schedule");
        assertEquals("Schedule", title(host));

        // A fresh launch must open on Schedule, the page chosen last.
        assertEquals("Schedule", title(new Host(false).launch()));
    }

    @Test
    public void startStopsAtTheOfflineAndUpgradeDialogs() throws Exception {
        // With launch(false), the start stops at the offline error. Tapping Exit leaves no top
        // activity.
        Host host = new Host(false).launch(false);
        assertTrue(host.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.APP_OFF_LINE_ERROR)));
        assertNull(host.step("tap:Exit").top());

        int version = DeviceUtil.getAppVersionCode(RuntimeEnvironment.getApplication());
        File feed = new File("stubs/server/data/upgrade-config.xml");
        // Points the config feed at the file name written below, under the feed server's URL.
        ConfigManager.putParam("configFeedUrl", server.FeedServer.URL + "/" + feed.getName());
        String config = new String(Files.readAllBytes(new File("stubs/server/data/config.xml").toPath()), "UTF-8");
        try {
            // A later param of the same name wins.
            Files.write(feed.toPath(), config.replace("</config>", "<param name=\"isValid\" value=\"" + (version + 1)
                    + "\"/></config>").getBytes("UTF-8"));
            host = new Host(false).launch();
            assertTrue(host.screen().contains(ConfigManager.getValue("invalidTitle")));
            assertNull(host.step("tap:Cancel").top()); // a forced upgrade declined closes the app

            // A proVersion one above the installed version, plus a system alert: the alert shows
            // first, and after OK comes the upgradeTitle dialog.
            Files.write(feed.toPath(), config.replace("</config>", "<param name=\"proVersion\" value=\"" + (version + 1)
                    + "\"/><param name=\"sysAlertMsg\" value=\"Maintenance tonight\"/></config>").getBytes("UTF-8"));
            host = new Host(false).launch();
            assertTrue(host.screen().contains("Maintenance tonight"));
            assertTrue(host.step("tap:OK").screen().contains(ConfigManager.getValue("upgradeTitle")));
            assertTrue(host.step("tap:Cancel").top() instanceof MainActivity); // an optional one may be skipped
        } finally {
            feed.delete();
        }
    }

    @Test
    public void clientTimestampCountsIntervalsAndIsRefreshed() throws Exception {
        new Host(false).launch();
        long frequency = Long.parseLong(ConfigManager.getValue("clientTimestampFrequency"));
        // Starting from 0 shows that the stored value was really rewritten.
        ConfigManager.putParam("clientTimestamp", "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frequency)); // the main screen's next update is due
        // The expected value uses integer division. With a frequency of 60000 at 1,200,000,000,000
        // ms, the count is 20,000,000.
        assertEquals(String.valueOf(System.currentTimeMillis() / frequency), ConfigManager.getValue("clientTimestamp"));
    }
}
