package com.zalvorio.enwepoker;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.lang.management.ManagementFactory;

/** The app's process is this JVM: its pid, so that /proc/<pid>/cmdline is there as on a device. */
@Implements(Process.class)
public class ShadowHostProcess extends ShadowProcess {

    @Implementation
    protected static int myPid() {
        return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    }
}
