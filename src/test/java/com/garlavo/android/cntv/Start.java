package com.garlavo.android.cntv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): the launcher intent, then the steps of the property "steps", separated by ';'. Runs only when asked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = Host.Widgets.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host(true).launch();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) host.step(step);
        }
    }
}
