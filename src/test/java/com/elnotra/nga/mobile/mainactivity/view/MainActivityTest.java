/*
 * Runs MainActivity under Robolectric as both a phone start and a touchscreen start, with the
 * platform-services app installed for the latter. The tests drive the page through the ic_android
 * bridge object and read the results from the WebView shadow's last loaded URL, shared
 * preferences, dialogs, toasts and started intents. setUp resets static state and binds
 * StatusCheckerService before any activity exists. start() builds the activity and captures the
 * shadow and bridge. The started flag tracks whether the controller is past start, so tearDown
 * pauses and stops it only then before destroying it. ShadowKeyboardDecor shrinks the visible
 * window frame to fake a soft keyboard.
 */
package com.elnotra.nga.mobile.mainactivity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.nga.mobile.NgaTouchscreen;
import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.SharedPrefsManager;
import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.StatusCheckerService;
import com.elnotra.nga.mobile.log.CachedFileProvider;
import com.elnotra.stubs.platform.PlatformServicesService;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity as NgaTouchscreen and Cordova run it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowKeyboardDecor.class)
public class MainActivityTest {

    /**
     * The start page. Tests compare loaded URLs against it with a lang suffix such as ?lang=fr_FR.
     */
    private static final String PAGE = "file:///android_asset/www/index.html";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView web;
    /**
     * The object the activity registered as the ic_android JavaScript interface; tests call it
     * directly, as the page would.
     */
    private MainActivity.IamDevice bridge;
    /**
     * True while the controller is started or resumed, so tearDown issues pause and stop only to a
     * running activity.
     */
    private boolean started;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the preferences manager and the string bundle so that no state from an earlier
        // test reaches the new activity.
        SharedPrefsManager.dispose();
        NgaTouchscreen.setStringBundle(null);
        // Must come before start(), because the activity binds StatusCheckerService while it is
        // being created.
        ShellHost.bindStatusChecker(app);
    }

    @After
    public void tearDown() {
        // Skips tests that never built an activity, and activities that are already destroyed.
        if (controller != null && !activity.isDestroyed()) {
            if (started) {
                controller.pause().stop();
            }
            controller.destroy();
        }
    }

    private void start() {
        // setup() runs create, start, postCreate and resume, so the activity is resumed when this
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        started = true;
        activity = controller.get();
        // appView is the activity's Cordova web view. Its underlying view is the WebView whose
        // shadow records loaded URLs and JavaScript interfaces.
        web = shadowOf((WebView) ShellHost.appView(activity).getView());
        bridge = (MainActivity.IamDevice) web.getJavascriptInterface("ic_android");
    }

    private void background() {
        controller.pause().stop();
        started = false;
    }

    private void foreground() {
        controller.restart().resume();
        started = true;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(SharedPrefsManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void pressBack(int action) {
        activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void phoneStartShowsSplashUntilSpinnerStopAndLoadsLocalizedStartPage() {
        start();
        // The start URL carries the default locale as language_country, for example en_US.
        String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        assertEquals(PAGE + "?lang=" + lang, web.getLastLoadedUrl());
        // Without the platform-services app this is a phone start, so the activity asks for
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The first dialog shown is the splash, which stays up until the spinner plugin receives
        // the stop message.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash.isShowing());

        ShellHost.appView(activity).getPluginManager().postMessage("spinner", "stop");
        assertFalse(splash.isShowing());
        assertEquals("18.0.0.50", prefs().getString("app_version", null));
    }

    @Test
    public void webDataIsClearedOnlyAfterAnUpgrade() {
        // A stored older version makes this start count as an upgrade, so cookies and the web
        // cache must be wiped.
        prefs().edit().putString("app_version", "17.0.0.1").commit();
        CookieManager.getInstance().setCookie("https://gateway.example", "session=1");
        start();
        assertNull(CookieManager.getInstance().getCookie("https://gateway.example"));
        assertTrue(web.wasClearCacheCalled());
        assertEquals("18.0.0.50", prefs().getString("app_version", null));

        // Same version on the next return: nothing is wiped.
        CookieManager.getInstance().setCookie("https://gateway.example", "session=2");
        // app_version now equals the running version, so a background and foreground round trip
        // leaves the new cookie in place.
        background();
        foreground();
        assertEquals("session=2", CookieManager.getInstance().getCookie("https://gateway.example"));
    }

    @Test
    public void touchscreenStartWaitsForThePlatformAuthToken() {
        // With the platform-services app installed, the activity starts landscape and fullscreen
        // and loads nothing until the platform delivers a token.
        PlatformServicesService platform = ShellHost.installPlatform(app);
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // settle pumps the main looper, for up to 15 s, while the service binding completes on
        // other threads.
        assertTrue(ShellHost.settle(() -> activity.tsPlatform.isServiceReady()));
        assertNull(web.getLastLoadedUrl());

        // Setting the sandbox config delivers the token. The page load follows asynchronously, so
        // the test waits until getAppUrl is the last loaded URL.
        platform.setSandboxConfig("token-1", "42");
        assertTrue(ShellHost.settle(() -> MainActivity.getAppUrl().equals(web.getLastLoadedUrl())));
    }

    @Test
    public void backKeyClosesOnSecondPressWithinTheWindow() throws Exception {
        start();
        // setStrings stores the string under its key in shared preferences, where the exit toast
        // reads its text.
        bridge.setStrings("{\"STR_ALERT_TOAST_CONFIRMEXIT\":\"Press back again to exit\"}");
        assertEquals("Press back again to exit", prefs().getString("STR_ALERT_TOAST_CONFIRMEXIT", null));

        // Only DOWN events count. The first press shows the toast and opens the exit window. The
        // window is shorter than 2.6 s, so after idling that long the next press opens a new
        // window with a second toast instead of finishing.
        pressBack(KeyEvent.ACTION_DOWN);
        pressBack(KeyEvent.ACTION_UP);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        pressBack(KeyEvent.ACTION_DOWN);
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // A second DOWN within the window finishes the activity.
        pressBack(KeyEvent.ACTION_DOWN);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesToThePageWhenItAsks() {
        start();
        // This message tells the activity to pass back presses on to the page instead of handling
        // them itself.
        ShellHost.appView(activity).getPluginManager().postMessage(MainActivity.MESSAGE_DISPATCH_BACK_KEY_EVENT, true);

        // An UP whose DOWN went to the card web view while this activity was paused is swallowed once.
        controller.pause().resume();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // A press is passed on to the views (the page), with no exit toast and no exit window.
        pressBack(KeyEvent.ACTION_DOWN);
        assertEquals(0, ShadowToast.shownToastCount());
        // A backBtnPressedTimestamp of -1 means no exit window is open.
        assertEquals(-1L, (long) ReflectionHelpers.getField(activity, "backBtnPressedTimestamp"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backgroundAndForegroundSuspendAndWakeThePage() {
        PlatformServicesService platform = ShellHost.installPlatform(app);
        platform.setSandboxConfig("token-1", "42");
        // Keeps the part of each app-state action after its last underscore; for example, an
        // action ending ACTION_APP_BACKGROUND becomes BACKGROUND.
        List<String> told = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.elnotra.plugin.shellservices.ShellServices.ACTION_APP_BACKGROUND");
        filter.addAction("com.elnotra.plugin.shellservices.ShellServices.ACTION_APP_FOREGROUND");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction().replaceAll(".*_", ""));
            }
        }, filter);
        start();
        assertTrue(ShellHost.settle(() -> MainActivity.getAppUrl().equals(web.getLastLoadedUrl())));
        // Page scripts run only after the page reports it is ready, so the suspendApp and wakeApp
        // calls need this first.
        bridge.onAngularReady();

        background();
        ShadowLooper.idleMainLooper();
        // The static foreground flag is false once the activity has stopped.
        assertFalse(NgaTouchscreen.isInForeground);
        assertTrue(web.getLastLoadedUrl().endsWith("get('cordovaMaster').suspendApp();"));
        foreground();
        assertTrue(web.getLastLoadedUrl().endsWith("get('cordovaMaster').wakeApp();"));
        // Waking also sends the device-security state to the platform service on another thread,
        // and here that state reports security as disabled.
        assertTrue(ShellHost.settle(() -> platform.getDeviceSecurity() != null));
        assertFalse(platform.getDeviceSecurity().dsEnabled);
        ShadowLooper.idleMainLooper();
        // Expected order: FOREGROUND from the first start, then one BACKGROUND and one FOREGROUND
        // for the round trip.
        assertEquals(List.of("FOREGROUND", "BACKGROUND", "FOREGROUND"), told);

        // The page may keep running for one background transition.
        MainActivity.pauseWebviewJavascript = false;
        // With pauseWebviewJavascript false, this transition loads no suspendApp call, so the last
        // URL is still the wakeApp one. The flag is set back to true for the next transition.
        background();
        assertTrue(web.getLastLoadedUrl().endsWith("wakeApp();"));
        assertTrue(MainActivity.pauseWebviewJavascript);
    }

    @Test
    public void keyboardOpenAndCloseAreReportedAboveTheThreshold() {
        start();
        bridge.onAngularReady();
        View content = ShellHost.appView(activity).getView();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        // Height divided by 6 is about 16.7 percent of the display, above the threshold, so open
        // is reported with that pixel height. Height divided by 7 is about 14.3 percent, so close
        // is reported.
        ShadowKeyboardDecor.keyboardHeight = size.y / 6;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("javascript:angular.element(document).injector().get('cordovaMaster').nativeAndroidKeyboardOpen("
                + size.y / 6 + ");", web.getLastLoadedUrl());
        // 15% of the height or less is a bar, not a keyboard.
        ShadowKeyboardDecor.keyboardHeight = size.y / 7;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(web.getLastLoadedUrl().endsWith("nativeAndroidKeyboardClose();"));
        // keyboardHeight is static and applies to every DecorView in this class's tests, so it
        // goes back to 0 here.
        ShadowKeyboardDecor.keyboardHeight = 0;
    }

    /** The window manager's part: a soft keyboard covering the bottom of the window. */
    @Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
    public static class ShadowKeyboardDecor extends ShadowViewGroup {
        /**
         * Pixels taken off the bottom of the visible frame; 0 leaves the frame unchanged.
         */
        static int keyboardHeight;

        @Implementation
        protected void getWindowVisibleDisplayFrame(Rect outRect) {
            // Starts from the frame the default shadow reports and raises only its bottom edge, as
            // a keyboard would.
            super.getWindowVisibleDisplayFrame(outRect);
            outRect.bottom -= keyboardHeight;
        }
    }

    @Test
    public void bridgeAnswersThePage() {
        start();
        assertTrue(bridge.isActive());
        assertTrue(bridge.isPluginPresent("ShellServices"));
        assertTrue(bridge.isPluginPresent("VideoPlayer"));
        assertFalse(bridge.isPluginPresent("App"));
        assertFalse(bridge.isPluginPresent("Camera"));
        assertFalse(bridge.isTouchscreen());
        // isTouchscreen reads Build.DEVICE on each call, so setting it to ventana_p2 turns it
        // true. The original value is put back for later tests.
        String device = Build.DEVICE;
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "ventana_p2");
        assertTrue(bridge.isTouchscreen());
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);

        // setLocale only stores user_locale, so the page keeps its en_US URL. reload builds a new
        // URL from the stored locale through work posted to the main looper, hence the idle.
        bridge.setLocale("fr_FR");
        assertEquals("fr_FR", prefs().getString("user_locale", null));
        assertEquals(PAGE + "?lang=en_US", web.getLastLoadedUrl());
        bridge.reload();
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE + "?lang=fr_FR", web.getLastLoadedUrl());
        // refresh reloads the current page in place rather than loading a new URL, which
        // getReloadInvocations counts.
        bridge.refresh();
        assertEquals(1, web.getReloadInvocations());

        // Scripts wait for the page to say it is ready.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elnotra.plugin.shellservices.action.KEEP_ALIVE"));
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE + "?lang=fr_FR", web.getLastLoadedUrl());
        bridge.onAngularReady();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));

        // reset clears user_locale and the web cache including disk files, then restarts
        // MainActivity in a new, cleared task.
        bridge.reset();
        assertNull(prefs().getString("user_locale", null));
        assertTrue(web.didClearCacheIncludeDiskFiles());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                restart.getFlags());
    }

    @Test
    public void reportErrorSendsBothFilesThroughTheProvider() throws Exception {
        start();
        // The report is built asynchronously, so the test waits for the chooser activity to be
        // started.
        bridge.reportError("{\"emailAddress\":\"support@example.com\",\"emailSubject\":\"Problem\","
                + "\"emailMessage\":\"Details\",\"Data\":{\"siteId\":7}}");
        assertTrue(ShellHost.settle(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The logcat file comes first and the environment file second, both as content URIs under
        // the com.elnotra.telguard authority.
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(files.get(0).toString().startsWith("content://com.elnotra.telguard/log/ngaandroid_logcat_"));
        assertTrue(files.get(1).toString().startsWith("content://com.elnotra.telguard/log/ngaandroid_environment_"));

        // CachedFileProvider's static counter is set back to 0 before the provider is registered
        // under the authority the URIs use.
        ReflectionHelpers.setStaticField(CachedFileProvider.class, "counter", 0);
        Robolectric.setupContentProvider(CachedFileProvider.class, "com.elnotra.telguard");
        try (InputStream in = app.getContentResolver().openInputStream(files.get(1))) {
            // The environment file holds the report's Data object pretty-printed, hence the space
            // in "siteId": 7.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"siteId\": 7"));
        }
        try (InputStream in = app.getContentResolver().openInputStream(files.get(0))) {
            assertNotNull(in);
        }
        // A path that leaves the log directory through an encoded ../ must be refused with
        // FileNotFoundException.
        try {
            app.getContentResolver().openInputStream(
                    Uri.parse("content://com.elnotra.telguard/log/..%2Fshared_prefs%2FngaTouchScreen.xml"));
            throw new AssertionError("a file outside the cache was served");
        } catch (FileNotFoundException expected) {
            // refused
        }
    }

    @Test
    public void watchdogReloadsAPageWithAStaleHeartbeat() {
        start();
        // Waits until the activity has bound StatusCheckerService.
        assertTrue(ShellHost.settle(() -> activity.mBound));
        String page = web.getLastLoadedUrl();
        bridge.setLocale("de_DE");

        // What each 30 s poll of StatusCheckerService posts, for a fresh and then a stale heartbeat.
        StatusCheckerService.AppJsStatus.timestamp = System.currentTimeMillis() - 1000;
        activity.applicationStatusHandler.sendEmptyMessage(
                StatusCheckerService.isApplicationDeadByTimestampTimeout() ? StatusCheckerService.APP_NOT_RESPONSIVE : StatusCheckerService.APP_RESPONSIVE);
        ShadowLooper.idleMainLooper();
        assertEquals(page, web.getLastLoadedUrl());

        StatusCheckerService.AppJsStatus.timestamp = System.currentTimeMillis() - 61000;
        activity.applicationStatusHandler.sendEmptyMessage(
                StatusCheckerService.isApplicationDeadByTimestampTimeout() ? StatusCheckerService.APP_NOT_RESPONSIVE : StatusCheckerService.APP_RESPONSIVE);
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE + "?lang=de_DE", web.getLastLoadedUrl());
        // After the reload the service no longer reports the app as dead by timeout.
        assertFalse(StatusCheckerService.isApplicationDeadByTimestampTimeout());
    }

    @Test
    public void overlayDisclaimerIsShownOnceAndLeadsToSettings() {
        start();
        // On this first start the latest dialog is the overlay permission disclaimer, and
        // overlayPermissionAsked is already stored while it shows.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.draw_over_other_apps_permission_message),
                shadowOf(disclaimer).getMessage().toString());
        assertTrue(prefs().getBoolean("overlayPermissionAsked", false));
        // The positive button opens the system overlay-permission screen for this package.
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.elnotra.telguard", settings.getDataString());

        // With overlayPermissionAsked stored, a background and foreground round trip shows no new
        // dialog. Unlike the test that grants overlay drawing, no HookService start is found here.
        int shown = ShadowDialog.getShownDialogs().size();
        background();
        foreground();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(findHook());
    }

    /**
     * Drains started-service intents until one targets a class whose name ends in HookService.
     * Intents before it are consumed, and null means none was started.
     */
    private Intent findHook() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("HookService")) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void hookServiceHearsTheForegroundState() {
        // With overlay drawing granted, HookService is started on each transition with the current
        // state: true after start, false after background.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        assertTrue(findHook().getBooleanExtra("isInForeground", false));
        background();
        assertFalse(findHook().getBooleanExtra("isInForeground", true));
    }

    @Test
    public void hardwareAccelerationFollowsTheDeviceTable() {
        start();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        View view = ShellHost.appView(activity).getView();
        try {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Huawei");
            ReflectionHelpers.setStaticField(Build.class, "MODEL", "Nexus 6P");
            // Huawei with Nexus 6P matches an entry, so the web view gets a hardware layer.
            activity.SetWebViewIfHardwareAccelerated();
            assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());

            // "kyocera_C5170_15" names SDK 15 only.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            // The layer was reset to NONE first, so a NONE result shows that kyocera C5170 matched
            // no entry on this SDK.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "kyocera");
            ReflectionHelpers.setStaticField(Build.class, "MODEL", "C5170");
            activity.SetWebViewIfHardwareAccelerated();
            assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        } finally {
            // The Build fields are static, so they are restored even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        }
    }
}
