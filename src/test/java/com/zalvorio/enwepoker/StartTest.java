package com.zalvorio.enwepoker;

import com.zalvorio.enwepoker.config.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** J01: the app starts from its manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationFromManifestStarts() {
        assertTrue(Host.app() instanceof TApplication);
    }
}
