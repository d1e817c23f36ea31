/*
 * Calls the Utils plugin through PluginCall in a running MainActivity and checks the effects on
 * cookies, preferences, logging, stored tokens, push settings and analytics tracking. setUp gives
 * each test fresh process singletons. tearDown also puts NgaLog back to off at WARNING, because
 * the logging test changes the static logger and its state would otherwise carry into later tests.
 * logged searches Robolectric's captured log for an exact message under a tag.
 */
package com.elnotra.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnotra.nga.mobile.NgaTouchscreen;
import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.SharedPrefsManager;
import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.analytics.IcAnalytics;
import com.elnotra.nga.mobile.log.NgaLog;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.elnotra.plugin.shellservices.PluginCall;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.urbanairship.UAirship;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The Utils plugin as the page calls it in the running app. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private CordovaWebView appView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PluginCall.newProcess();
        ShellHost.bindStatusChecker(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        appView = ShellHost.appView(controller.get());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PluginCall.newProcess();
        NgaLog.enable(false);
        NgaLog.setDebugLevel(NgaLog.WARNING);
    }

    private PluginCall exec(String action, JSONArray args) throws Exception {
        return PluginCall.exec(appView, "Utils", action, args);
    }

    /**
     * Exact match on the message text; false when nothing was logged under the tag.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reloadAppResetAppDataAndClearAllCookies() throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://example.org", "a=b");
        exec("reloadApp", new JSONArray()).ok();
        // reloadApp must load the app URL into the web view; the cookies are cleared
        // asynchronously, so the test waits for that.
        assertEquals(MainActivity.getAppUrl(), shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        assertTrue(ShellHost.settle(() -> !cookies.hasCookies()));

        cookies.setCookie("https://example.org", "c=d");
        // The reply is not read here; the test only waits for the cookies to go.
        exec("clearAllCookies", new JSONArray());
        assertTrue(ShellHost.settle(() -> !cookies.hasCookies()));

        SharedPrefsManager prefs = SharedPrefsManager.getInstance(app);
        prefs.putBoolean("pushEnabled", true);
        // Utils answers resetAppData with an empty string, unlike ShellServices, which answers
        // 200.
        assertEquals("", exec("resetAppData", new JSONArray()).ok());
        assertTrue(ShellHost.settle(() -> !prefs.getBoolean("pushEnabled", false)));
    }

    @Test
    public void loggingSettingsChangeWhatNgaLogWritesAndLastAcrossStarts() throws Exception {
        exec("setConfig", new JSONArray().put("{\"showDebug\":true}")).next();
        NgaLog.w("UtilsTest", "warn-1");
        assertTrue(logged("UtilsTest", "warn-1"));

        // Level 7 must drop warnings but keep errors, as the next asserts check.
        exec("setDebugLevel", new JSONArray().put(7)).next();
        NgaLog.w("UtilsTest", "warn-2");
        NgaLog.e("UtilsTest", "error-2");
        assertFalse(logged("UtilsTest", "warn-2"));
        assertTrue(logged("UtilsTest", "error-2"));

        // a new start of the app: the logger starts off, the start applies the stored settings
        NgaLog.enable(false);
        NgaLog.setDebugLevel(NgaLog.WARNING);
        ((NgaTouchscreen) app).onCreate();
        NgaLog.w("UtilsTest", "warn-3");
        NgaLog.e("UtilsTest", "error-3");
        assertFalse(logged("UtilsTest", "warn-3"));
        assertTrue(logged("UtilsTest", "error-3"));

        // With showDebug false, even errors are no longer written.
        exec("setConfig", new JSONArray().put("{\"showDebug\":false}")).next();
        NgaLog.e("UtilsTest", "error-4");
        assertFalse(logged("UtilsTest", "error-4"));
    }

    @Test
    public void tokenComesBackOnlyWithItsPin() throws Exception {
        exec("saveToken", new JSONArray().put("{\"pin\":\"1234\",\"token\":\"refresh-token-1\"}")).ok();
        assertEquals("refresh-token-1", exec("getToken", new JSONArray().put("{\"pin\":\"1234\"}")).ok());
        // A wrong pin must not return the stored token.
        assertNotEquals("refresh-token-1", exec("getToken", new JSONArray().put("{\"pin\":\"4321\"}")).ok());

        exec("clearToken", new JSONArray());
        // clearToken's reply is not read; the test waits until pref_token has left the
        // ngaTouchScreen preferences file, after which getToken answers an empty string.
        assertTrue(ShellHost.settle(() -> !app.getSharedPreferences("ngaTouchScreen", 0).contains("pref_token")));
        assertEquals("", exec("getToken", new JSONArray().put("{\"pin\":\"1234\"}")).ok());
    }

    @Test
    public void deviceTypePushParamsAndTracking() throws Exception {
        String type = exec("getDeviceType", new JSONArray()).ok();
        // The expected type follows the screen_small resource: phone when it is true, tablet
        // otherwise.
        assertEquals(app.getResources().getBoolean(R.bool.screen_small) ? "phone" : "tablet", type);

        exec("setPushNotificationParam", new JSONArray().put(new JSONObject()
                .put("pushEnabled", true).put("autoPushRegistered", true))).ok();
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        JSONObject params = new JSONObject(exec("getPushNotificationParam", new JSONArray()).ok());
        assertTrue(params.getBoolean("pushEnabled"));
        assertTrue(params.getBoolean("autoPushRegistered"));
        // With a key name as argument, only that key is returned.
        JSONObject one = new JSONObject(exec("getPushNotificationParam", new JSONArray().put("pushEnabled")).ok());
        assertFalse(one.has("autoPushRegistered"));

        exec("setTrackingId", new JSONArray().put("UA-12345-1")).ok();
        assertSame(GoogleAnalytics.getInstance(app).newTracker("UA-12345-1"), IcAnalytics.INSTANCE.getTracker());
    }

    @Test
    public void actionsAreDroppedInTheBackground() throws Exception {
        // While paused and stopped, the call gets no result at all, not even after the looper has
        // run for a while.
        controller.pause().stop();
        PluginCall call = exec("getDeviceType", new JSONArray());
        ShellHost.pump(200);
        assertFalse(call.hasResult());
        // Once resumed, a new call is answered with OK again.
        controller.start().resume();
        assertEquals(PluginResult.Status.OK.ordinal(), exec("getDeviceType", new JSONArray()).next().getStatus());
    }
}
