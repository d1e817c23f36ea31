/*
 * Tests DSFingerprint's dsFingerPrintVerify action. With a secure lock screen it starts the system
 * confirm-credential screen for a result and answers the page from that result; without one it
 * answers ERROR and starts nothing. verify runs the round trip: exec, wait for the started
 * activity, check the intent's title and description, feed back a result code and return the next
 * plugin result.
 */
package com.elnotra.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.elnotra.plugin.shellservices.PluginCall;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** DSFingerprint: the page asks the user to confirm the device credential. */
@RunWith(RobolectricTestRunner.class)
public class DSFingerprintTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Every test starts from a device with a secure lock screen; the no-lock test turns it off
        // itself after setUp.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        PluginCall.newProcess();
        ShellHost.bindStatusChecker(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PluginCall.newProcess();
    }

    /** Starts the confirm screen and answers it with the given result. */
    private PluginResult verify(int resultCode) throws Exception {
        MainActivity activity = controller.get();
        PluginCall call = PluginCall.exec(ShellHost.appView(activity), "DSFingerprint", "dsFingerPrintVerify",
                new JSONArray().put("{\"strTitle\":\"Sign in\",\"strDescription\":\"\"}"));
        ShadowActivity shadow = shadowOf(activity);
        // The confirm screen may be started after exec returns, so the looper runs until an intent
        // for a result is recorded before it is taken.
        ShellHost.settle(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, started.intent.getAction());
        assertEquals("Sign in", started.intent.getCharSequenceExtra(KeyguardManager.EXTRA_TITLE).toString());
        // an empty description falls back to the app's text
        assertEquals(activity.getString(R.string.kmsi_desc),
                started.intent.getCharSequenceExtra(KeyguardManager.EXTRA_DESCRIPTION).toString());
        // Hands the result code back to the activity as the confirm screen would; the plugin's
        // reply is then read from the call.
        shadow.receiveResult(started.intent, resultCode, null);
        return call.next();
    }

    @Test
    public void confirmedCredentialAnswersSuccess() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), verify(Activity.RESULT_OK).getStatus());
    }

    @Test
    public void noSecureLockScreenAnswersError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turned off after setUp and right before exec, so the plugin sees a device without a
        // secure lock.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(false);
        PluginCall call = PluginCall.exec(ShellHost.appView(controller.get()), "DSFingerprint", "dsFingerPrintVerify",
                new JSONArray().put("{\"strTitle\":\"Sign in\",\"strDescription\":\"\"}"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.next().getStatus());
        // No confirm screen is started when the device is not secure.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledCredentialAnswersFailure() throws Exception {
        PluginResult result = verify(Activity.RESULT_CANCELED);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // A cancelled screen answers ERROR with the fixed message failure!!.
        assertEquals("failure!!", result.getStrMessage());
    }
}
