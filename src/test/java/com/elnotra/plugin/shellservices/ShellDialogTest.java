/*
 * Tests the native confirm dialog ShellServices opens for the page. Each test starts MainActivity
 * with fresh process singletons and calls showDialogConfirm through PluginCall. It then follows
 * the started intent into ShellDialogActivity, presses a button or Back, and reads the label sent
 * back on that call's callback. showDialog needs the controller and appView that setUp builds, so
 * it only works inside a test.
 */
package com.elnotra.plugin.shellservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.elnotra.plugin.shellservices.dialog.ShellDialogActivity;

import org.apache.cordova.CordovaWebView;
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
import org.robolectric.shadows.ShadowDialog;

/** The native confirm dialog ShellServices shows for the page. */
@RunWith(RobolectricTestRunner.class)
public class ShellDialogTest {

    private ActivityController<MainActivity> controller;
    private CordovaWebView appView;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so platform and preferences singletons from an
        // earlier test are not picked up by this one.
        PluginCall.newProcess();
        ShellHost.bindStatusChecker(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        appView = ShellHost.appView(controller.get());
    }

    @After
    public void tearDown() {
        // The activity's whole lifecycle is ended before the singletons are cleared again for the
        // next test.
        controller.pause().stop().destroy();
        PluginCall.newProcess();
    }

    private PluginCall showDialog() throws Exception {
        JSONObject params = new JSONObject().put("messageStr", "Arm now?")
                .put("leftBtnLabelStr", "Cancel").put("rightBtnLabelStr", "Arm");
        PluginCall call = PluginCall.exec(appView, "ShellServices", "showDialogConfirm", new JSONArray().put(params));
        // exec only records a start of ShellDialogActivity; Robolectric does not launch it, so the
        // recorded intent is read here and the activity is built from it by hand.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShellDialogActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ShellDialogActivity.class, intent).setup();
        // Gives the main looper a short run so the dialog is showing before the caller fetches
        // ShadowDialog.getLatestDialog().
        ShellHost.pump(50);
        return call;
    }

    @Test
    public void confirmDialogAnswersThePressedLabel() throws Exception {
        PluginCall call = showDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Arm now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ok() waits for the result, asserts an OK status and returns its message, which must be
        // the right button's label.
        assertEquals("Arm", call.ok());
    }

    @Test
    public void eachDialogAnswersItsOwnCallAfterAnEarlierOneWasAnswered() throws Exception {
        // Three dialogs are open at once and are answered out of order (second, then a fourth,
        // then third), so each reply must reach the call that opened its own dialog, not the
        // latest one.
        PluginCall first = showDialog();
        PluginCall second = showDialog();
        AlertDialog secondDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PluginCall third = showDialog();
        AlertDialog thirdDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        secondDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Arm", second.ok());

        PluginCall fourth = showDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Cancel", fourth.ok());
        thirdDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Arm", third.ok());
        // The first dialog is never answered, so its call must hold no result, not one meant for
        // another dialog.
        assertFalse(first.hasResult());
    }

    @Test
    public void confirmDialogAnswersTheLeftLabelOnBack() throws Exception {
        PluginCall call = showDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A full Back press, down then up; the expected reply is the left button's label.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Cancel", call.ok());
    }
}
