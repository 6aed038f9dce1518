package com.zalvorio.enwepoker;

import com.zalvorio.enwepoker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** Start and account jobs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** J02 + J03: launch, first-run guide, login with phone and password, main screen. */
    @Test
    public void firstRunGuideThenPhoneLoginReachesMain() throws Exception {
        MainActivity main = Host.signIn("7700900001", "secret1");
        assertNotNull(main);
    }
}
