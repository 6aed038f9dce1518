package com.zalvorio.enwepoker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: the stand-in servers, then the app from its manifest as a user starts it, with
 * the main looper running. Prints each activity that comes on top and the texts on its screen, and
 * writes a PNG of each screen under target/screens/. Run it with `mvn -q test -Dtest=AppStart`;
 * -Dstart.seconds sets how long the app runs (device time).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        long ms = Long.getLong("start.seconds", 8) * 1000;
        Activity shown = Host.launch();
        show(shown, 0);
        for (long t = 0; t < ms; t += 250) {
            Activity top = Host.run(250);
            if (top != shown) {
                show(shown = top, t + 250);
            }
        }
    }

    private static void show(Activity a, long t) throws Exception {
        System.out.println("== " + (t / 1000.0) + "s: " + a.getClass().getSimpleName());
        for (String s : Host.texts(a)) {
            System.out.println("   " + s);
        }
        File png = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
        Host.screenshot(a, png);
        System.out.println("   (screen: " + png + ")");
    }
}
