package com.zalvorio.enwepoker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine jobs (J51-J57). */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Test
    public void explore() throws Exception {
        Host.signIn("7705100001", "secret1");
        Host.click(R.id.main_footbar_minebtn);
        Host.run(1000);
        System.out.println("MINE " + Host.texts(Host.top()));
        Host.click(R.id.timer_rl);
        Activity a = Host.run(500);
        System.out.println("TOP " + a + " " + Host.texts(a));
    }
}
