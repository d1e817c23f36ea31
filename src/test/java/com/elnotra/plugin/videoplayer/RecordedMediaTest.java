/*
 * Tests recorded pictures and clips against a stub HTTPS UI server that serves media and checks a
 * token. setUp starts the server and makes its SSL socket factory the default, so the app's
 * HttpsURLConnection requests reach it; tearDown restores the saved factory. showEvent is the
 * common path: it injects one history event through an /updates reply and waits for the timeline.
 * It then presses Prev, advances the main clock past the display delay and finds the media
 * fragment. Finally it makes the surface callbacks itself. play then drives the simulated clock
 * until the player reaches a state, and the tests check the server's recorded request headers.
 */
package com.elnotra.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.plugin.videoplayer.model.Timeline;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.request.IcUpdateRequest;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;
import com.elnotra.plugin.videoplayer.ui.fragment.BaseMediaFragment;
import com.elnotra.plugin.videoplayer.ui.fragment.MediaHostFragment;
import com.elnotra.plugin.videoplayer.ui.fragment.PictureFragment;
import com.elnotra.plugin.videoplayer.ui.fragment.VideoClipFragment;
import com.elnotra.plugin.videoplayer.ui.view.VideoClipControllerView;
import com.elnotra.plugin.videoplayer.ui.view.surface.VideoGLSurfaceView;
import com.elnotra.stubs.uiserver.UiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * A recorded picture event is loaded from the UI server's media with the session's auth headers
 * and drawn; a 401 closes the viewer. A recorded clip plays through ExoPlayer, driven by the clip
 * controller (pause, seek, play), and reports its end.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedMediaTest {

    private final ViewerPage page = new ViewerPage();
    /**
     * Read when the test object is made, before setUp replaces the default, so tearDown can
     * restore the original.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private UiServer server;
    private ActivityController<MediaHostActivity> viewer;

    @Before
    public void setUp() throws Exception {
        server = new UiServer("stubs/com/elnotra/stubs/uiserver/uiserver.p12", "/ng/partner/ui");
        server.start();
        // Media is served only to requests whose token matches. The session sends "token-1", as
        // the picture test checks.
        server.getMedia().setToken("token-1");
        // The app connects through the default factory, so it accepts the stub server's
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
        page.start();
    }

    @After
    public void tearDown() {
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
        page.stop();
        TimelineSession.getInstance().clear();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop();
    }

    /**
     * Opens the viewer on the first camera with one recorded event, steps back to it and returns the
     * media fragment the page shows for it, with its GL surface reported created.
     */
    static BaseMediaFragment showEvent(ViewerPage page, MediaHostActivity activity, String tags, String mediaUrl) throws Exception {
        // The query id must match the reply's "id" for its events to reach the timeline.
        TimelineSession.getInstance().setHistoryQueryId(page.app, "q1");
        long now = System.currentTimeMillis();
        // A single event one minute old; historyTxt reuses the tags text.
        JSONObject event = new JSONObject().put("ts", now - 60000L).put("tags", tags).put("shortDateTxt", "12/16")
                .put("timeTxt", "09:00 AM").put("historyTxt", tags).put("mediaUrl", mediaUrl);
        JSONObject history = new JSONObject().put("id", "q1").put("startTs", now - 86400000L).put("endTs", now)
                .put("events", new JSONArray().put(event));
        new IcUpdateRequest.Builder().build().parseData(new JSONObject().put("ts", now).put("count", 1)
                .put("update", new JSONArray().put(new JSONObject().put("ts", now).put("type", "replaceobject")
                        .put("data", new JSONObject().put("historyEvents", history)))).toString());
        Timeline timeline = ReflectionHelpers.getField(activity, "mTimeline");
        // The timeline must hold both selectable entries before Prev is pressed; otherwise there
        // is nothing to step back to.
        assertTrue(ShellHost.settle(() -> timeline.getSelectableEvents().size() == 2)); // the event and live

        ViewerPage.pauseDrawingThreads(activity);
        activity.findViewById(R.id.buttonPrev).performClick();
        // The page shows the event 1.5 s after it is picked.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // A one-element array lets the lambda keep the fragment it found.
        BaseMediaFragment[] media = new BaseMediaFragment[1];
        assertTrue(ShellHost.settle(() -> (media[0] = mediaFragment(activity)) != null));
        ViewerPage.pauseDrawingThreads(activity);
        // No GL thread runs here, so the surface callbacks are made as the GL thread would make them:
        // a clip's surface first makes the texture the player draws into.
        Object glView = ReflectionHelpers.getField(media[0], "mGLSurfaceView");
        // Only a clip's view is a VideoGLSurfaceView. The texture id 1 stands in for the one GL
        // would create, and a picture's view skips this step.
        if (glView instanceof VideoGLSurfaceView) {
            ReflectionHelpers.callInstanceMethod(((VideoGLSurfaceView) glView).getVideoRender(), "onTextureCreated",
                    ReflectionHelpers.ClassParameter.from(int.class, 1));
        }
        BaseMediaFragment.SurfaceEventsListener surface = ReflectionHelpers.getField(media[0], "mSurfaceEventsListener");
        // Made after the texture exists, in the same order the GL thread uses.
        surface.surfaceCreated();
        return media[0];
    }

    /** The media fragment of the first camera's page, if it shows one. */
    private static BaseMediaFragment mediaFragment(MediaHostActivity activity) {
        MediaHostFragment page = ViewerPage.cameraPage(activity, 0);
        // Null until the camera page exists; the media fragment is found in the page's child
        // manager by the media_fragment container id.
        return page == null ? null : (BaseMediaFragment) page.getChildFragmentManager().findFragmentById(R.id.media_fragment);
    }

    /** Moves the clock on in 20 ms steps (the player's own thread follows it) until the condition holds. */
    private static boolean play(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 steps of 20 ms, which is 20 s of simulated time. The 5 ms
        // real sleep gives the player's own thread time to react to each step, and false means the
        // condition never held.
        for (int i = 0; i < 1000; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    private static String header(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        // Returns the first value only, or null when the header was not sent.
        return values == null ? null : values.get(0);
    }

    @Test
    public void pictureEventIsLoadedWithTheSessionHeaders() throws Exception {
        // The picture is 64 by 48 pixels, so the decoded width and height can be told apart.
        server.getMedia().putPicture("/media/pic-1.jpg", 64, 48);
        viewer = Robolectric.buildActivity(MediaHostActivity.class, page.open(server.getBaseUrl(), 0)).setup();
        BaseMediaFragment picture = showEvent(page, viewer.get(), "pic", "/media/pic-1.jpg");
        assertTrue(picture instanceof PictureFragment);

        // The width reaching 64 shows the image was fetched and decoded; the bitmap handed to the
        // renderer is then checked for the height.
        assertTrue(ShellHost.settle(() -> ReflectionHelpers.getField(picture, "mImgWidth").equals(64)));
        Object render = ReflectionHelpers.getField(ReflectionHelpers.getField(picture, "mGLSurfaceView"), "mRender");
        Bitmap shown = ReflectionHelpers.getField(render, "bitmap");
        assertEquals(48, shown.getHeight());
        // These are the headers of the first media request the server saw.
        Map<String, List<String>> sent = server.getMedia().getRequestHeaders().get(0);
        assertEquals("token-1", header(sent, "X-token"));
        assertEquals("appkey", header(sent, "X-appKey"));
        assertEquals(ViewerPage.LOGIN, header(sent, "X-login"));
        assertEquals("5.0.1", header(sent, "X-version"));
        assertNull(header(sent, "X-locale"));
        // A successful load leaves the viewer open, unlike the unauthorized case below.
        assertFalse(viewer.get().isFinishing());
    }

    @Test
    public void clipEventPlaysThroughTheControllerToItsEnd() throws Exception {
        // The device's H.264 decoder: Robolectric's codec hands the samples on as frames.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 160, 120);
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The input buffer size is 4096 and the output is one YUV420 frame at 160x120: 19200 luma
        // bytes plus 9600 chroma, 28800 in all. The codec copies each input sample straight to the
        // output.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(4096, 160 * 120 * 3 / 2, (in, out) -> out.put(in)));
        server.getMedia().putClip("/media/clip-1.mp4", 30, 15);
        viewer = Robolectric.buildActivity(MediaHostActivity.class, page.open(server.getBaseUrl(), 0)).setup();
        MediaHostActivity activity = viewer.get();
        // Collects each clip-completed broadcast, so the test can check there was exactly one.
        List<Intent> completed = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter(VideoClipFragment.ACTION_CLIP_PLAYBACK_COMPLETED));

        VideoClipFragment clip = (VideoClipFragment) showEvent(page, activity, "clip", "/media/clip-1.mp4");
        // Playback starts without any press; once it runs, the clip reports 2000 ms.
        assertTrue(play(clip::isPlaying));
        assertEquals(2000, clip.getDuration());
        assertEquals("token-1", header(server.getMedia().getRequestHeaders().get(0), "X-token"));

        VideoClipControllerView controller = activity.findViewById(R.id.videoClipControllerView);
        // The same button toggles playback: the first click pauses and the second resumes.
        View playPause = ReflectionHelpers.getField(controller, "mPlayButton");
        playPause.performClick();
        assertTrue(play(() -> !clip.isPlaying()));
        SeekBar bar = ReflectionHelpers.getField(controller, "mSeekBar");
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        // Drives the seek bar the way a drag would: start tracking, set the progress, then stop
        // tracking. The test then waits for the position to land exactly on 1500.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(1500);
        seek.onStopTrackingTouch(bar);
        assertTrue(play(() -> clip.getCurrentPosition() == 1500));
        // Resumes from 1500 ms, so playback runs the last 500 ms to the end.
        playPause.performClick();
        assertTrue(play(() -> !completed.isEmpty()));
        // At completion the position is within 100 ms of the 2000 ms duration, and the end is
        // reported only once.
        assertTrue(clip.getCurrentPosition() >= 1900);
        assertEquals(1, completed.size());
    }

    @Test
    public void unauthorizedPictureClosesTheViewer() throws Exception {
        // The server now wants "token-2" while the session sends "token-1", so the picture request
        // is rejected.
        server.getMedia().setToken("token-2");
        server.getMedia().putPicture("/media/pic-1.jpg", 64, 48);
        viewer = Robolectric.buildActivity(MediaHostActivity.class, page.open(server.getBaseUrl(), 0)).setup();
        showEvent(page, viewer.get(), "pic", "/media/pic-1.jpg");
        assertTrue(ShellHost.settle(viewer.get()::isFinishing));
        // Exactly one media request reached the server, with no retry after the rejection.
        assertEquals(1, server.getMedia().getRequestHeaders().size());
    }
}
