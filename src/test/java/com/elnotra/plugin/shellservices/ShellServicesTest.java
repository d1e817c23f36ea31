/*
 * Drives the ShellServices plugin through PluginCall in a running MainActivity, either as a phone
 * or as a touchscreen with a platform service installed. Each test must call start first: it
 * clears process singletons, installs and configures the platform on a touchscreen, builds the
 * activity and, on a touchscreen, waits until the plugin's platform manager reports its service
 * ready. Replies of getShellServicesInfo are unwrapped by shellServices, which also checks the
 * update envelope. tearDown destroys the activity if one was built and clears the singletons
 * again.
 */
package com.elnotra.plugin.shellservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.webkit.CookieManager;

import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.elnotra.stubs.platform.PlatformServicesService;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ShellServices plugin as the page calls it in the running app (phone, or touchscreen with the platform app). */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {

    /**
     * Token handed to the platform's sandbox config; the getTokenForiHub test recomputes the
     * expected signature from it.
     */
    private static final String AUTH_TOKEN = "gw-secret";

    private ActivityController<MainActivity> controller;
    private PlatformServicesService platform;
    private CordovaWebView appView;

    private void start(boolean touchscreen) {
        Application app = RuntimeEnvironment.getApplication();
        PluginCall.newProcess();
        // Only the touchscreen variant gets a platform service; on a phone the platform field
        // stays null, so phone tests must not use it.
        if (touchscreen) {
            platform = ShellHost.installPlatform(app);
            platform.setSandboxConfig(AUTH_TOKEN, "7");
        }
        ShellHost.bindStatusChecker(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        appView = ShellHost.appView(controller.get());
        if (touchscreen) {
            // Waits for the plugin's platform manager to be ready, so actions that need the
            // platform do not run before it is connected.
            assertTrue(ShellHost.settle(() -> ((ShellServices) appView.getPluginManager()
                    .getPlugin("ShellServices")).getPlatformManager().isServiceReady()));
        }
    }

    @After
    public void tearDown() {
        // Null when a test failed before start built the activity, since @After runs anyway.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PluginCall.newProcess();
    }

    private PluginCall exec(String action, JSONArray args) throws Exception {
        return PluginCall.exec(appView, "ShellServices", action, args);
    }

    private static JSONObject shellServices(PluginResult update) throws Exception {
        // Only the first entry of the update array is read; it must be a replaceall whose data
        // holds the shellServices object.
        JSONObject first = new JSONObject(update.getMessage()).getJSONArray("update").getJSONObject(0);
        assertEquals("replaceall", first.getString("type"));
        // ts goes out as a string, as in the payload the page expects
        assertTrue(first.get("ts") instanceof String);
        return first.getJSONObject("data").getJSONObject("shellServices");
    }

    @Test
    public void deviceStateIsSentAndUpdatedWhenThePlatformReportsAChange() throws Exception {
        start(true);
        PluginCall call = exec("getShellServicesInfo", new JSONArray().put("uuid-1"));
        PluginResult first = call.next();
        // keepCallback marks this first reply as the start of a stream, so later state changes
        // arrive on the same call.
        assertTrue(first.getKeepCallback());
        JSONObject state = shellServices(first).getJSONObject("state");
        assertTrue(state.has("internetIsAvailable"));
        assertTrue(shellServices(first).getJSONObject("commands").has("setBrightness"));
        // the video module's version came before the platform was ready and is kept
        assertEquals(VideoPlayerModule.getVersion(), shellServices(first).getString("vpMver"));

        // The platform app reports AC power at 42 %
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42);
        // Sent sticky, so a receiver registered for ACTION_BATTERY_CHANGED later still gets it;
        // refreshState then makes the platform report the new state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        platform.refreshState();
        JSONObject updated = null;
        // Reads at most four more updates, stopping at the first whose batteryPct is 42, since
        // earlier ones may still carry the old state; if none matches, the assertions below fail
        // on the last one read.
        for (int i = 0; i < 4 && (updated == null || updated.optDouble("batteryPct") != 42.0); i++) {
            updated = shellServices(call.next()).getJSONObject("state");
        }
        assertEquals(42.0, updated.getDouble("batteryPct"), 0.0);
        assertTrue(updated.getBoolean("isOnAC"));
    }

    @Test
    public void phoneStateCarriesDeviceAndCommands() throws Exception {
        start(false);
        JSONObject shell = shellServices(exec("getShellServicesInfo", new JSONArray().put("u")).next());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shell.getString("packageName"));
        JSONObject commands = shell.getJSONObject("commands");
        assertEquals("launchInWebview", commands.getJSONObject("launchInWebview").getString("action"));
        assertEquals("ShellServices", commands.getJSONObject("launchInWebview").getString("usePlugIn"));
        // setBrightness is offered only when a platform is present, as the touchscreen test shows.
        assertFalse(commands.has("setBrightness"));
        // the video module's version, which MainActivity hands over once the plugin started
        assertEquals(VideoPlayerModule.getVersion(), shell.getString("vpMver"));
    }

    @Test
    public void tokenForiHubHashesNonceTokenAndPath() throws Exception {
        start(true);
        // The argument is a JSON string rather than an object; only its path enters the signature.
        String reply = exec("getTokenForiHub", new JSONArray().put("{\"path\":\"/rest/icontrol/nw/?a=1\"}")).ok();
        JSONObject headers = new JSONObject(reply);
        assertEquals("gateway-touchscreen", headers.getString("X-token-type"));
        String nonce = headers.getString("X-token-nonce");
        // query and trailing slash are not part of the signed path
        byte[] md5 = MessageDigest.getInstance("MD5").digest((nonce + AUTH_TOKEN + "/rest/icontrol/nw").getBytes("UTF-8"));
        // With signum 1 the digest is read as a positive number, and %032x pads with leading zeros
        // so a digest starting with a zero byte still gives 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), headers.getString("X-token"));
    }

    @Test
    public void launchersStartTheirIntents() throws Exception {
        start(false);
        MainActivity activity = controller.get();
        // Arguments arrive URL-encoded and the mail intent must carry them decoded: %40 becomes @
        // in the address and %20 a space in the subject.
        exec("launchInMail", new JSONArray().put("help%40example.org").put("Hi%20there").put("Body")).ok();
        // The mail intent is wrapped in a chooser, so the SENDTO intent is taken from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().endsWith("help@example.org"));
        assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        exec("launchInBrowser", new JSONArray().put("https://example.org/x")).ok();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/x", browser.getDataString());

        // Both store actions must open the same market link built from this app's package name.
        String market = "market://details?id=" + activity.getPackageName();
        exec("launchStoreForThisApp", new JSONArray()).ok();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
        exec("rateThisApp", new JSONArray()).ok();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void resetAppDataClearsPrefsCookiesAndFiles() throws Exception {
        start(false);
        Context context = controller.get();
        // commit writes synchronously, so the key is stored before resetAppData runs.
        context.getSharedPreferences(ShellServices.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        File file = new File(context.getFilesDir(), "left.txt");
        assertTrue(file.createNewFile());
        CookieManager.getInstance().setCookie("https://example.org", "a=b");
        // ShellServices answers a successful reset with the string 200.
        assertEquals("200", exec("resetAppData", new JSONArray()).ok());
        assertFalse(context.getSharedPreferences(ShellServices.PREFS_NAME, Context.MODE_PRIVATE).contains("k"));
        assertFalse(file.exists());
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void hardwareControlsReachThePlatform() throws Exception {
        start(true);
        JSONObject commands = shellServices(exec("getShellServicesInfo", new JSONArray().put("u")).next())
                .getJSONObject("commands");
        // The action name is read from the commands model the page receives rather than fixed in
        // the test.
        String brightness = commands.getJSONObject("setBrightness").getString("action");
        exec(brightness, new JSONArray().put(new JSONObject().put("brightness", 42))).ok();
        // The platform changes asynchronously, so settle waits for the value to arrive.
        assertTrue(ShellHost.settle(() -> platform.getBrightness() == 42));

        JSONObject volume = commands.getJSONObject("setVolume");
        assertTrue(volume.getJSONObject("params").has("volume"));
        exec(volume.getString("action"), new JSONArray().put(new JSONObject().put("volume", 7))).ok();
        assertTrue(ShellHost.settle(() -> platform.getVolume() == 7));

        // Parameters can ride in the action name as a query, here led=off, with an empty argument
        // array.
        exec("setShellHardwareControl?led=off", new JSONArray()).ok();
        assertTrue(ShellHost.settle(() -> !platform.isBacklightOn()));
        // the night-mode command the model offers ends night mode: backlight on
        String nightMode = commands.getJSONObject("setNightMode").getString("action");
        assertEquals("setShellHardwareControl?nightMode=false", nightMode);
        exec(nightMode, new JSONArray()).ok();
        assertTrue(ShellHost.settle(() -> platform.isBacklightOn()));
    }

    @Test
    public void hardwareControlIsRefusedWithoutPlatformOrValue() throws Exception {
        // Both refusals show up as an ERROR status on the first result, so next() is used here;
        // ok() would fail on it.
        start(false);
        // a phone has no platform service
        assertEquals(PluginResult.Status.ERROR.ordinal(),
                exec("setShellHardwareControl", new JSONArray().put(new JSONObject().put("brightness", 5))).next().getStatus());
        // a sound id has no platform call
        assertEquals(PluginResult.Status.ERROR.ordinal(),
                exec("setShellHardwareControl", new JSONArray().put(new JSONObject().put("soundId", "x"))).next().getStatus());
    }
}
