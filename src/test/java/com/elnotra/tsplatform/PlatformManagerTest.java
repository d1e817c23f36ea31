/*
 * Walks PlatformManager through one whole connection to the platform-services app.
 * ShellHost.installPlatform makes the service available, but the manager only becomes ready after
 * startService binds and the service reports in. Three listeners append tagged strings to one
 * list, so the exact order of notices can be compared as a single list. Commands, the disconnect
 * and change notices all arrive asynchronously, and ShellHost.settle polls until a condition
 * holds.
 */
package com.elnotra.tsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.stubs.platform.PlatformServicesService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PlatformManager against the platform-services app: state, change notices, commands, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {

    /**
     * A thread-safe list, because listeners may add to it while the test reads it during settle.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private PlatformManager manager;

    private final TSPlatform.PlatformServicesStatusListener status = s -> heard.add("ready=" + s);
    private final TSPlatform.SandboxConfigListener sandbox = new TSPlatform.SandboxConfigListener() {
        @Override
        public void onAuthToken(String token) {
            heard.add("token=" + token);
        }

        @Override
        public void onNetworkId(String nid) {
            heard.add("nid=" + nid);
        }
    };
    private final TSPlatform.PowerStateListener power = new TSPlatform.PowerStateListener() {
        @Override
        public void onBatteryLevel(int level) {
            heard.add("battery=" + level);
        }

        @Override
        public void onPowerSource(int source) {
            heard.add("source=" + source);
        }
    };

    @After
    public void tearDown() {
        if (manager != null) {
            // Destroyed after each test so the manager's connection does not outlive the test.
            manager.destroy();
        }
    }

    @Test
    public void platformStateCommandsAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServicesService platform = ShellHost.installPlatform(app);
        platform.setSandboxConfig("token-1", "42");
        manager = PlatformManager.getInstance(app);
        manager.addListener(status);
        manager.addListener(sandbox);
        manager.addListener(power);
        assertTrue(manager.isServiceAvailable());
        try {
            // Before startService the manager answers isServiceAvailable but throws
            // ServiceNotReadyException for state requests.
            manager.getSandboxConfig();
            fail("ready before the service said so");
        } catch (ServiceNotReadyException expected) {
            // not ready yet
        }

        assertTrue(manager.startService());
        assertTrue(ShellHost.settle(manager::isServiceReady));
        assertEquals("token-1", manager.getSandboxConfig().authToken);
        assertEquals("42", manager.getSandboxConfig().networkId);
        // Only readiness is announced at this point; the sandbox values that were set before the
        // start are not told as changes.
        assertEquals(List.of("ready=true"), heard);

        // Only what changed is told, each value on its own.
        platform.setSandboxConfig("token-2", "42");
        // The token goes from token-1 to token-2 while the network id stays 42, so only the token
        // is reported, and the sticky battery intent (AC power, level 80) is picked up by
        // refreshState as source=1 and battery=80.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        app.sendStickyBroadcast(battery);
        platform.refreshState();
        // The wait ends once four notices have arrived: ready plus the three changes.
        assertTrue(ShellHost.settle(() -> heard.size() == 4));
        assertEquals(List.of("ready=true", "token=token-2", "source=1", "battery=80"), heard);
        assertEquals(80, manager.getPowerInfo().batteryLevel);

        // These commands reach the platform asynchronously; settle waits for volume and backlight,
        // and brightness is checked afterwards.
        manager.setBrightness(70);
        manager.setVolume(5);
        manager.setBacklight(false);
        assertTrue(ShellHost.settle(() -> platform.getVolume() == 5 && !platform.isBacklightOn()));
        assertEquals(70, platform.getBrightness());

        // Calling the connection's callback directly stands for the service going away; the
        // manager then reports ready=false and is no longer ready.
        manager.serviceConnection.onServiceDisconnected(null);
        assertTrue(ShellHost.settle(() -> heard.contains("ready=false")));
        assertFalse(manager.isServiceReady());
    }
}
