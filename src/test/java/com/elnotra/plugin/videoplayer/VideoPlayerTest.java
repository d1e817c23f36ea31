/*
 * Drives the camera viewer end to end under Robolectric. A ViewerPage starts the app's main
 * activity and sends the plugin's setServerData, setTimelineData, historyCommands and show calls,
 * and the intent the plugin starts is then built into a MediaHostActivity by show(). The tests
 * read the viewer's views, and also the page's WebView, whose last loaded URL shows which
 * javascript the viewer ran in the page. tearDown destroys the viewer, stops the page and clears
 * the shared TimelineSession instance, so the next test does not see this one's session.
 */
package com.elnotra.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.plugin.shellservices.PluginCall;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;
import com.elnotra.plugin.videoplayer.ui.fragment.MediaHostFragment;
import com.elnotra.plugin.videoplayer.ui.view.CameraViewPager;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The page opens the camera viewer through the VideoPlayer plugin. A capture runs the page's
 * capture call. The page is kept alive while the viewer shows, and the viewer closes 10 s after it
 * stops.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own ViewerPage
     * and its own main activity.
     */
    private final ViewerPage page = new ViewerPage();
    /**
     * Null until show() builds a viewer; a test that closes the viewer itself sets it back to null
     * so that tearDown does not take it down a second time.
     */
    private ActivityController<MediaHostActivity> viewer;

    @After
    public void tearDown() {
        if (viewer != null) {
            // The controller is driven back through pause, stop and destroy so the activity's
            // lifecycle ends before the page's main activity is destroyed.
            viewer.pause().stop().destroy();
        }
        page.stop();
        // Cleared last, after both activities are gone, so nothing from this test's timeline
        // session is left for the next one.
        TimelineSession.getInstance().clear();
    }

    private MediaHostActivity show(Intent intent) {
        // setup() runs create, start and resume on the activity built from the plugin's intent.
        viewer = Robolectric.buildActivity(MediaHostActivity.class, intent).setup();
        // Idling the main looper runs the work the viewer posted while starting, so the pager,
        // caption and help screen are in their final state before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer.get();
    }

    @Test
    public void twoCamerasOpenOnePagePerCameraWithHelpOnFirstRunOnly() throws Exception {
        page.start();
        Intent intent = page.open("https://127.0.0.1:1", 1);
        assertEquals(MediaHostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ViewerPage.SITE, intent.getStringExtra(MediaHostActivity.EXTRA_SITE_ID));

        MediaHostActivity activity = show(intent);
        CameraViewPager pager = activity.findViewById(R.id.pager);
        // The pager has one page per camera, 2 here, and opens at the selected index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Garage", ((TextView) activity.findViewById(R.id.captionCameraName)).getText().toString());
        // "Snap" is the strButtonCapture text from the URL-encoded texts that ViewerPage.open
        // passes by default.
        assertEquals("Snap", ((TextView) activity.findViewById(R.id.buttonCapture)).getText().toString());
        LinearLayout dots = activity.findViewById(R.id.tabIndicator);
        assertEquals(2, dots.getChildCount());
        // The indicator marks the selected page by enabling its dot: dot 1 is on and dot 0 is off.
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MediaHostFragment));
        // The login of the server data reaches the cameras, which sign their video tokens with it.
        assertEquals(ViewerPage.LOGIN, ((CameraUrl) ResourceUrlManager.getInstance().getResource(0)).getXLogin());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpScreen).getVisibility());

        // The first viewer is finished and taken down by hand, then set to null so tearDown skips
        // it.
        viewer.get().finish();
        viewer.pause().stop().destroy();
        viewer = null;

        // Index 0 selects the first camera, whose caption arrives as "Front%20door" and is shown
        // with the percent escape decoded.
        MediaHostActivity second = show(page.open("https://127.0.0.1:1", 0));
        assertEquals(View.GONE, second.findViewById(R.id.helpScreen).getVisibility());
        assertEquals("Front door", ((TextView) second.findViewById(R.id.captionCameraName)).getText().toString());
    }

    private String lastPageUrl() {
        // The viewer runs page script by loading javascript: URLs into the page's WebView, so the
        // shadow's last loaded URL is the last script it ran.
        return shadowOf((WebView) ShellHost.appView(page.main.get()).getView()).getLastLoadedUrl();
    }

    @Test
    public void captureClipRunsTheCamerasCaptureCallInThePage() throws Exception {
        page.start();
        MediaHostActivity activity = show(page.open("https://127.0.0.1:1", 0));
        // The capture button first reveals the media buttons; take video then loads camera 1's
        // captureVideoURL into the page and shows a toast.
        activity.findViewById(R.id.buttonCapture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediabuttons).getVisibility());
        activity.findViewById(R.id.buttonTakeVideo).performClick();
        assertEquals("javascript:capture('cam-1','clip')", lastPageUrl());
        assertEquals(activity.getString(R.string.STR_ALERT_TOAST_TAKEVID), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showWithoutTextsUsesTheAppsCaptureTexts() throws Exception {
        page.start();
        // The README's one-argument show: the cameras only.
        MediaHostActivity activity = show(page.open("https://127.0.0.1:1", 0, ViewerPage.cameras().toString()));
        TextView capture = activity.findViewById(R.id.buttonCapture);
        assertEquals(activity.getString(R.string.STR_BUTTON_CAPTURE), capture.getText().toString());
        capture.performClick();
        activity.findViewById(R.id.buttonTakeVideo).performClick();
        assertEquals(activity.getString(R.string.STR_ALERT_TOAST_TAKEVID), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDataWithoutAnOperationsUriIsAnswered() throws Exception {
        page.start();
        CordovaWebView appView = ShellHost.appView(page.main.get());
        // The same server data is sent twice, first with an actionURI other than the operations
        // one and then with none at all; the reply to each call goes through ok().
        JSONObject data = ViewerPage.serverData("https://127.0.0.1:1").put("actionURI", "/ng/partner/ui/init");
        PluginCall.exec(appView, "VideoPlayer", "setServerData", new JSONArray().put(data.toString())).ok();
        data.remove("actionURI");
        PluginCall.exec(appView, "VideoPlayer", "setServerData", new JSONArray().put(data.toString())).ok();
    }

    @Test
    public void pageIsKeptAliveAndViewerClosesTenSecondsAfterStop() throws Exception {
        page.start();
        MediaHostActivity activity = show(page.open("https://127.0.0.1:1", 0));
        // The resetIdleTimeoutURL template is "javascript:keepAlive(_forced_)", so the broadcast's
        // _forced_ extra of true fills the placeholder.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.elnotra.plugin.keepalive.broadcast").putExtra("_forced_", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:keepAlive(true)", lastPageUrl());

        // Stopping the viewer schedules its close alarm; the window of just over 9 to 10 seconds
        // allows for the time that passes between scheduling and this check.
        viewer.pause().stop();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > 9000 && delay <= 10000);
        assertFalse(activity.isFinishing());
        // Firing the alarm's PendingIntent by hand, then idling the looper, makes the viewer
        // finish.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
