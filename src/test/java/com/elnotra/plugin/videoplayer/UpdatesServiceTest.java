/*
 * Tests the viewer together with UpdatesService against a stub HTTPS UI server. setUp starts the
 * server, makes its socket factory the default and starts the page. open builds the activity and
 * then starts UpdatesService by hand. tearDown destroys the service, then the activity, then the
 * page, and clears the session singleton. The tests cover a history query that fills the timeline,
 * a rejected updates request closing the viewer, and a live URL fetched through the camera's
 * getLiveVideoURL command.
 */
package com.elnotra.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import com.elnotra.nga.mobile.ShellHost;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.dataaccess.HistoryEventsDataAccess;
import com.elnotra.plugin.videoplayer.doorbell.session.SessionService;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.network.GetLiveUrlServiceRRA;
import com.elnotra.plugin.videoplayer.model.Timeline;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;
import com.elnotra.stubs.uiserver.UiServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A fresh live URL from the camera's getLiveVideoURL command. The viewer follows the UI server's /updates (UpdatesService); a history query
 * for the shown camera brings its events onto the timeline, and a 401 closes the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesServiceTest {

    private final ViewerPage page = new ViewerPage();
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private UiServer server;
    private ActivityController<MediaHostActivity> viewer;
    /**
     * Set only by open, so it stays null in any test that never opens the viewer.
     */
    private ServiceController<UpdatesService> updates;

    @Before
    public void setUp() throws Exception {
        server = new UiServer("stubs/com/elnotra/stubs/uiserver/uiserver.p12", "/ng/partner/ui");
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
        page.start();
    }

    @After
    public void tearDown() {
        if (updates != null) {
            // The service is destroyed before the activity and page it serves.
            updates.destroy();
        }
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
        page.stop();
        TimelineSession.getInstance().clear();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop();
    }

    /** The viewer on the first camera, with the updates service it starts running. */
    private MediaHostActivity open() throws Exception {
        return open(page.open(server.getBaseUrl(), 0));
    }

    private MediaHostActivity open(Intent intent) {
        viewer = Robolectric.buildActivity(MediaHostActivity.class, intent).setup();
        // Robolectric does not run a service that the activity starts, so the test creates the
        // service and delivers its start command itself.
        updates = Robolectric.buildService(UpdatesService.class).create().startCommand(0, 1);
        ViewerPage.pauseDrawingThreads(viewer.get());
        return viewer.get();
    }

    @Test
    public void historyQueryOfTheShownCameraFillsTheTimeline() throws Exception {
        long now = System.currentTimeMillis();
        // Camera 1 gets a clip from 1 h ago. Camera 2 gets a picture, which must not reach the
        // timeline for camera 1.
        server.addEvent(ViewerPage.CAMERA_1, new JSONObject().put("ts", now - 3600000L).put("tags", "clip")
                .put("shortDateTxt", "12/16").put("timeTxt", "08:00 AM").put("historyTxt", "Clip").put("mediaUrl", "/m/1"));
        server.addEvent(ViewerPage.CAMERA_2, new JSONObject().put("ts", now - 1800000L).put("tags", "pic"));
        Intent intent = page.open(server.getBaseUrl(), 0);
        // The viewer showed this camera before and kept an older picture, so live is not its first event and
        // no request for earlier history cancels the open-ended query before its answer (README, Start).
        new HistoryEventsDataAccess(page.app).bulkInsert(Collections.singletonList(HistoryEventsDataAccess.parseJson(
                new JSONObject().put("ts", now - 2 * 86400000L).put("tags", "pic"))), ViewerPage.CAMERA_1, ViewerPage.SITE);
        MediaHostActivity activity = open(intent);

        Timeline timeline = ReflectionHelpers.getField(activity, "mTimeline");
        // Three selectable entries: the stored 2-day-old picture, the server's clip and live. The
        // clip sits between them, at index 1.
        assertTrue(ShellHost.settle(() -> timeline.getSelectableEvents().size() == 3));
        assertEquals(HistoryEvent.TYPE.CLIP, timeline.getSelectableEvents().get(1).getType());
        assertEquals(now - 3600000L, timeline.getSelectableEvents().get(1).getTs());
        // Confirms the viewer posted a getEventsForDevice operation for camera 1 rather than
        // receiving the events some other way.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("POST /ng/partner/ui/operations")
                && r.contains("deviceId=" + ViewerPage.CAMERA_1) && r.contains("getEventsForDevice")));
    }

    @Test
    public void unauthorizedUpdatesCloseTheViewer() throws Exception {
        // From here the server rejects every request.
        server.setAuthorized(false);
        MediaHostActivity activity = open();
        assertTrue(ShellHost.settle(activity::isFinishing));
        // At least one request reached the server, so the viewer closed after a server reply
        // rather than before making any call.
        assertFalse(server.getRequests().isEmpty());
    }

    @Test
    public void freshLiveUrlFromTheCamerasCommandReplacesTheChannelUrl() throws Exception {
        String live = "rtsps://127.0.0.1:9/live/" + ViewerPage.CAMERA_1;
        // The reply gives the new stream URL and the login for it.
        server.setLiveUrl(ViewerPage.CAMERA_1, new JSONObject().put("URL", live).put("username", "viewer")
                .put("password", "pw").put("statusTxt", "Offline").put("icon", "devStatOffline"));
        // The camera list advertises getLiveVideoURL as a POST to this camera's newVideoStream
        // action.
        JSONObject command = new JSONObject().put("method", "POST")
                .put("action", "/ng/partner/ui/camera/" + ViewerPage.CAMERA_1 + "/newVideoStream");
        server.setCameras(new JSONArray().put(new JSONObject().put("id", ViewerPage.CAMERA_1).put("name", "Front door")
                .put("commands", new JSONObject().put("getLiveVideoURL", command))));
        MediaHostActivity activity = open();
        // The camera map fills only after the camera list has been fetched from the server.
        assertTrue(ShellHost.settle(() -> TimelineSession.getInstance().getCameraMap().containsKey(ViewerPage.CAMERA_1)));
        // The camera list came after the page: the page now makes the camera's session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShellHost.settle(() -> SessionService.getInstance().get(ViewerPage.CAMERA_1) != null));

        List<Intent> parsed = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(GetLiveUrlServiceRRA.PARAM_CAMERA_DATA)) {
                    parsed.add(intent);
                }
            }
        }, new IntentFilter("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED"));
        // The uid joins 0, the camera id and 1. The test then expects position 0 in the broadcast
        // and channel=1 in the posted request.
        Robolectric.buildService(GetLiveUrlServiceRRA.class, new Intent(activity, GetLiveUrlServiceRRA.class)
                .putExtra(Intent.EXTRA_UID, "0:" + ViewerPage.CAMERA_1 + ":1")).create().startCommand(0, 1);
        assertTrue(ShellHost.settle(() -> !parsed.isEmpty()));
        assertEquals(0, parsed.get(0).getIntExtra("position", -1));
        // The reply has replaced the resource at position 0, so its user is now the one the server
        // returned.
        CameraUrl camera = (CameraUrl) ResourceUrlManager.getInstance().getResource(0);
        assertEquals("viewer", camera.getUser());
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("POST /ng/partner/ui/camera/cam-1/newVideoStream")
                && r.contains("channel=1")));
    }
}
