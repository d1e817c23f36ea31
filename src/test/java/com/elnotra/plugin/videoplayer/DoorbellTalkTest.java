/*
 * Runs a doorbell talk session end to end against a local UI server and talk endpoint. setUp feeds
 * the microphone a tone, starts both servers, points default HTTPS at the server's certificate and
 * starts the viewer page. The test then gives the camera audio commands, opens the media viewer
 * and updates service, waits for the camera and its doorbell session, brings its live view back,
 * starts talk and checks the upload, one keepalive and the release. tearDown undoes each piece,
 * restoring the default socket factory and clearing the audio source.
 */
package com.elnotra.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.elnotra.module.vpm.StandInKey;
import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.module.vpm.bridge.BridgeSSLSocket;
import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession;
import com.elnotra.plugin.videoplayer.doorbell.session.DoorbellSession;
import com.elnotra.plugin.videoplayer.doorbell.session.SessionService;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;
import com.elnotra.plugin.videoplayer.ui.view.CameraViewPager;
import com.elnotra.stubs.uiserver.TalkSessions;
import com.elnotra.stubs.uiserver.UiServer;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * Talk on a doorbell camera initializes audio on the UI server, uploads the microphone's mu-law
 * audio to the upstream endpoint it is given, keeps the session alive and releases it on End.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellTalkTest {

    private final ViewerPage page = new ViewerPage();
    /**
     * Saved so tearDown can restore the process-wide default that setUp replaces.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private UiServer server;
    private TalkSessions talk;
    private ActivityController<MediaHostActivity> viewer;
    private ServiceController<UpdatesService> updates;

    @Before
    public void setUp() throws Exception {
        StandInKey.install();
        // The microphone hears a 400 Hz tone, in real time (the capture drops a silent source).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    // A 400 Hz sine at amplitude 8000 sampled at 8000 Hz, 20 samples per period; i
                    // starts at zero on each read, so every buffer begins at the same phase.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000.0));
                }
                try {
                    // Sleeps the buffer's real-time length: at 8000 samples per second,
                    // sizeInShorts / 8 ms, so 1600 shorts take 200 ms.
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        server = new UiServer("stubs/com/elnotra/stubs/uiserver/uiserver.p12", "/ng/partner/ui");
        // The upstream endpoint is the camera relay's: the app trusts it through its relay trust store.
        talk = new TalkSessions("stubs/com/elnotra/stubs/relay/relay-standin.p12", "relay-standin", 10);
        server.setTalk(talk);
        server.start();
        // Process-wide, so the app's HTTPS calls accept the UI server's certificate; tearDown puts
        // the saved factory back.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
        page.start();
    }

    @After
    public void tearDown() {
        if (updates != null) {
            updates.destroy();
        }
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
        page.stop();
        TimelineSession.getInstance().clear();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        talk.stop();
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** Lets 50 ms of the main looper's time pass. */
    private static boolean ticked() {
        // Returns true so it can lead a settle condition and move the looper's clock on with each
        // poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private static JSONObject command(String name, JSONObject params) throws Exception {
        // Builds a camera command as the server lists it: a POST to the camera's path with
        // directResponse set and the given params.
        return new JSONObject().put("method", "POST").put("directResponse", true)
                .put("action", "ng/partner/ui/camera/" + ViewerPage.CAMERA_1 + "/" + name).put("params", params);
    }

    @Test
    public void talkSessionUploadsAudioKeepsAliveAndReleases() throws Exception {
        // The only upstream codec option is G.711ulaw, which the upload and initialize requests
        // must carry; the stream id options list is empty.
        JSONObject codec = new JSONObject().put("options", new JSONArray().put(new JSONObject().put("value", "G.711ulaw")));
        JSONObject streamId = new JSONObject().put("options", new JSONArray());
        JSONObject commands = new JSONObject()
                .put("audioInitialize", command("audioInitialize", new JSONObject().put("upstreamAudioCodec", codec)))
                .put("audioKeepalive", command("audioKeepalive", new JSONObject().put("audioStreamId", streamId)))
                .put("audioRelease", command("audioRelease", new JSONObject().put("audioStreamId", streamId)));
        server.setCameras(new JSONArray().put(new JSONObject().put("id", ViewerPage.CAMERA_1).put("name", "Front door")
                .put("state", new JSONObject().put("statusTxt", "Online").put("audioStreamsAvailable", 1))
                .put("commands", commands)));
        // Granted before the viewer opens, so the talk session may record from the microphone.
        shadowOf(page.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        viewer = Robolectric.buildActivity(MediaHostActivity.class, page.open(server.getBaseUrl(), 0)).setup();
        updates = Robolectric.buildService(UpdatesService.class).create().startCommand(0, 1);
        MediaHostActivity activity = viewer.get();
        ViewerPage.pauseDrawingThreads(activity);
        assertTrue(ShellHost.settle(() -> TimelineSession.getInstance().getCameraMap().containsKey(ViewerPage.CAMERA_1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the session starts on a delayed post of the page, so the main looper's clock moves on while waiting
        assertTrue(ShellHost.settle(() -> ticked() && SessionService.getInstance().get(ViewerPage.CAMERA_1) != null));
        DoorbellSession session = (DoorbellSession) SessionService.getInstance().get(ViewerPage.CAMERA_1);
        // Talk is offered on the camera's live view: the user swipes to the next camera and back, and
        // the page shows its live event again.
        CameraViewPager pager = activity.findViewById(R.id.pager);
        // Swipes to the next camera and back without smooth scrolling, giving the looper 200 ms
        // after each step so page 0 shows its live view again.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The camera page holds a video module once its live view is back.
        assertTrue(ShellHost.settle(() -> ticked() && ReflectionHelpers.getField(ViewerPage.cameraPage(activity, 0), "mVideoPlayerModule") != null));

        // Talk is offered once the camera plays live; the live RTSP stream (the video module's job,
        // tested there) sets up the relay trust store the upload uses, as the deployment gives it.
        VideoPlayerModule.setCertificate(com.elnotra.module.vpm.R.raw.cacerts, "KEYSTORE_PASSWORD");
        BridgeSSLSocket.init(page.app);
        activity.findViewById(R.id.btnStartSession).performClick();
        // More than 800 uploaded bytes: at one mu-law byte per sample and 8000 samples per second,
        // that is over 100 ms of audio.
        assertTrue(ShellHost.settle(() -> talk.get("as-1") != null && talk.get("as-1").audioBytes.get() > 800));
        TalkSessions.Session stream = talk.get("as-1");
        // The upload request carries the codec and a video token; the login inside it is
        // URL-encoded, so its @ appears as %40.
        assertTrue(stream.uploadRequest.startsWith("POST /audio?codec=G.711ulaw&X-videoToken="));
        assertTrue(stream.uploadRequest.contains("login%3D" + ViewerPage.LOGIN.replace("@", "%40")));
        assertTrue(ShellHost.settle(() -> ReflectionHelpers.getField(session, "mSessionState") == BaseCameraSession.STATE.INITIALIZED));

        // Keepalive every timeoutSeconds - 5 = 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Exactly one keepalive after 5 s; a second one would mean a shorter interval.
        assertTrue(ShellHost.settle(() -> stream.keepalives.get() == 1));

        activity.findViewById(R.id.btnEndSession).performClick();
        assertTrue(ShellHost.settle(() -> stream.released && !stream.uploading));
        // Still one after End, so the release stopped further keepalives.
        assertEquals(1, stream.keepalives.get());
        // The initialize request reached the UI server with the codec taken from the camera's
        // options.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("POST /ng/partner/ui/camera/cam-1/audioInitialize")
                && r.contains("upstreamAudioCodec=G.711ulaw")));
    }
}
