/*
 * Checks what NgaTouchscreen, the application Robolectric creates for each test, sets up: the
 * token salt, IV and device id kept in shared preferences; string bundle lookups with defaults;
 * push notifications that appear only in the background; analytics hits held until a tracker
 * exists; and the patch service. Static state such as the SharedPrefsManager instance, the string
 * bundle and the analytics singleton outlives a single test, so each test resets what it touches
 * before or after use.
 */
package com.elnotra.nga.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.nga.mobile.analytics.IcAnalytics;
import com.elnotra.nga.mobile.notification.IcNotificationFactory;
import com.elnotra.plugin.videoplayer.analytics.AnalyticsHelper;
import com.google.android.gms.analytics.Tracker;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The application's start, push notifications, analytics and the provider patch. */
@RunWith(RobolectricTestRunner.class)
public class NgaTouchscreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Disposing the preferences singleton makes the next getInstance call build it for this
        // test's application.
        SharedPrefsManager.dispose();
    }

    @Test
    public void startKeepsTokenSaltAndIvAndDeviceId() {
        // By the time the test body runs, the application's onCreate has already stored the salt
        // and IV as NO_WRAP Base64 strings under these keys.
        SharedPreferences prefs = app.getSharedPreferences(SharedPrefsManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        byte[] salt = Base64.decode(prefs.getString(NgaTouchscreen.PREF_SALT, null), Base64.NO_WRAP);
        byte[] iv = Base64.decode(prefs.getString(NgaTouchscreen.PREF_IVPARAM, null), Base64.NO_WRAP);
        assertEquals(32, salt.length);
        assertEquals(16, iv.length);
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                NgaTouchscreen.DeviceId);

        // A second start of the process reads the same bytes back.
        NgaTouchscreen.tokenSalt = null;
        ((NgaTouchscreen) app).onCreate();
        // Comparing the Base64 text compares contents, while assertEquals on two byte arrays would
        // only compare identity.
        assertEquals(Base64.encodeToString(salt, Base64.NO_WRAP),
                Base64.encodeToString(NgaTouchscreen.tokenSalt, Base64.NO_WRAP));
        assertEquals(Base64.encodeToString(iv, Base64.NO_WRAP),
                Base64.encodeToString(NgaTouchscreen.ivParam, Base64.NO_WRAP));
    }

    @Test
    public void stringBundleFallsBackToDefault() throws Exception {
        // With no bundle set, every lookup returns the default.
        NgaTouchscreen.setStringBundle(null);
        assertEquals("def", NgaTouchscreen.getString("STR_A", "def"));
        NgaTouchscreen.setStringBundle(new JSONObject("{\"STR_A\":\"Press again to exit\"}"));
        assertEquals("Press again to exit", NgaTouchscreen.getString("STR_A", "def"));
        assertEquals("def", NgaTouchscreen.getString("STR_B", "def"));
        // A null key also yields the default.
        assertEquals("def", NgaTouchscreen.getString(null, "def"));
        // The bundle is static, so it is cleared for the tests that follow.
        NgaTouchscreen.setStringBundle(null);
    }

    @Test
    public void pushShowsNotificationOnlyInBackground() {
        // The user's push setting is applied when the push SDK reports ready.
        SharedPrefsManager.getInstance(app).putBoolean(SharedPrefsManager.KEY_PUSH_ENABLED, true);
        ((NgaTouchscreen) app).onCreate();
        // Idling lets the push SDK's ready callback run and apply the stored setting.
        ShadowLooper.idleMainLooper();
        PushManager push = UAirship.shared().getPushManager();
        assertTrue(push.getUserNotificationsEnabled());
        assertTrue(push.getNotificationFactory() instanceof IcNotificationFactory);

        Bundle bundle = new Bundle();
        bundle.putString("title", "Alarm");
        bundle.putString(PushMessage.EXTRA_ALERT, "Front door opened");
        // The resumed activity puts the app in the foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // In the foreground, deliverPush posts nothing and returns -1.
        assertEquals(-1, push.deliverPush(new PushMessage(bundle)));

        activity.pause().stop();
        // After pause and stop the app is in the background, so this delivery posts a notification
        // and returns its id.
        int id = push.deliverPush(new PushMessage(bundle));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // Exactly one notification exists: the foreground delivery left none behind.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Alarm", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Front door opened", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(NotificationCompat.CATEGORY_MESSAGE, n.category);
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
    }

    @Test
    public void analyticsHitsReachTrackerOnceEachAfterInit() {
        // IcAnalytics is a singleton shared across tests, so it is disposed both first and last.
        IcAnalytics analytics = IcAnalytics.INSTANCE;
        analytics.dispose();
        analytics.registerReceiver(app);
        analytics.event("alarm", "arm", "away", 3L);
        analytics.screenView("main_screen");
        LocalBroadcastManager.getInstance(app).sendBroadcast(AnalyticsHelper.newEventIntent(
                AnalyticsHelper.CATEGORY_BTN_PRESS, AnalyticsHelper.ACTION_PLAY, null, null));
        ShadowLooper.idleMainLooper();
        // Before init there is no tracker, so the event, the screen view and the broadcast play
        // event are held.
        assertNull(analytics.getTracker());

        analytics.init(app, "UA-TEST-1");
        Tracker tracker = (Tracker) analytics.getTracker();
        List<Map<String, String>> hits = tracker.getHits();
        // init replays the three held hits in the order they came: the event, the screen view,
        // then the broadcast play event.
        assertEquals(3, hits.size());
        // &ea, &ev, &cd, &t and &exf are the Measurement Protocol keys for event action, event
        // value, screen name, hit type and the exception's fatal flag.
        assertEquals("arm", hits.get(0).get("&ea"));
        assertEquals("3", hits.get(0).get("&ev"));
        assertEquals("main_screen", hits.get(1).get("&cd"));
        assertEquals("videoclip-play", hits.get(2).get("&ea"));

        Intent screen = AnalyticsHelper.newScreenViewIntent("camera_screen");
        LocalBroadcastManager.getInstance(app).sendBroadcast(screen);
        ShadowLooper.idleMainLooper();
        // After init, hits go straight to the tracker, which brings the count to five; fatal false
        // is sent as "0".
        analytics.exception(new IllegalStateException("boom"), false);
        hits = tracker.getHits();
        assertEquals(5, hits.size());
        assertEquals("camera_screen", hits.get(3).get("&cd"));
        assertEquals("exception", hits.get(4).get("&t"));
        assertEquals("0", hits.get(4).get("&exf"));
        analytics.dispose();
    }

    @Test
    public void patchServiceSurvivesProviderInstallerRefusal() {
        PatchService.patch(app);
        Intent started = shadowOf(app).getNextStartedService();
        // patch starts the service by intent, which Robolectric only records, so the test runs
        // that intent through the service itself; the test passes as long as handleIntent returns
        // without throwing.
        assertEquals(PatchService.class.getName(), started.getComponent().getClassName());
        // No Google Play services on this device: ProviderInstaller refuses and the app goes on.
        Robolectric.buildIntentService(PatchService.class, started).create().handleIntent().destroy();
    }
}
