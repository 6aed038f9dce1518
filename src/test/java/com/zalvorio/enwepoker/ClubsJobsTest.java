package com.zalvorio.enwepoker;

import android.app.Activity;

import com.zalvorio.enwepoker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Club jobs J23-J35. */
@RunWith(RobolectricTestRunner.class)
public class ClubsJobsTest {

    @Test
    public void explore() throws Exception {
        MainActivity main = Host.signIn("7701400001", "secret1");
        Host.click(R.id.main_footbar_friendbtn);
        Host.run(500);
        System.out.println("TEXTS " + Host.texts(Host.top()));
        Host.click(R.id.rl_group_create_tab);
        Activity a = Host.run(1000);
        System.out.println("TOP " + a + " " + Host.texts(a) + " toast " + Host.toast());
    }
}
