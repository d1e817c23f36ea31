package com.elnotra.nga.mobile;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * main() for `mvn -q test-compile exec:java`: starts the app under Robolectric (AppLauncher), then
 * takes commands from standard input. -Dtouchscreen=true starts it as the wall touchscreen.
 */
public final class Launch {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "STOPPED OK" : "START FAILED");
        // Cordova's thread pool keeps non-daemon threads alive; exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
