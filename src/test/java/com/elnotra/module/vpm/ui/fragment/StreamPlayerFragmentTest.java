/*
 * Plays live HTTPS video through VideoPlayerModule against a local HttpsMediaRelay and checks the
 * status and error callbacks the module reports. setUp starts the relay on a free port and puts
 * the module in a Robolectric activity. play starts a stream, lets the player fragment be
 * committed and raises its surface callback by hand. waitFor then polls until a wanted status, any
 * error or a 20-second limit. The statuses and errors lists are shared by the callbacks and the
 * assertions, and tearDown stops the video before the relay.
 */
package com.elnotra.module.vpm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.module.vpm.StandInKey;
import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.ErrorCode;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.StatusCode;
import com.elnotra.stubs.relay.HttpsMediaRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live video over HTTPS, played from VideoPlayerModule as the viewer plays it, against the
 * relay stand-in. MJPEG and FLV streams both reach PLAYING only once a frame has been decoded and
 * handed to the surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamPlayerFragmentTest {

    private HttpsMediaRelay relay;
    private int port;
    private VideoPlayerModule module;
    /**
     * Copy-on-write lists let the callbacks add entries while waitFor's loop reads them, without a
     * ConcurrentModificationException.
     */
    private final List<StatusCode> statuses = new CopyOnWriteArrayList<>();
    private final List<ErrorCode> errors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInKey.install();
        relay = new HttpsMediaRelay();
        // Port 0 is passed in, and the port that start returns is the one built into each URL
        // below.
        port = relay.start(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        module = new VideoPlayerModule(activity);
        activity.setContentView(module);
    }

    @After
    public void tearDown() {
        module.stopLiveVideo();
        relay.stop();
    }

    /** Plays url as MediaHostFragment does, then lets the GL surface come up. */
    private void play(String url, String cameraPassword) {
        module.playLiveVideo("APPKEY", url, "user@example", "admin", cameraPassword, errors::add, statuses::add);
        // Idling the main looper runs the pending fragment transaction, so the fragment can be
        // found under the module's id below.
        shadowOf(Looper.getMainLooper()).idle();
        BasePlayerFragment fragment = (BasePlayerFragment) ((FragmentActivity) module.getContext())
                .getSupportFragmentManager().findFragmentById(module.getId());
        // No GL thread runs here, so the surface callback is made as the GL thread would make it.
        fragment.surfaceCallback.onSurfaceCreated();
    }

    private void waitFor(StatusCode status) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Ends on the first of three: the status is seen, any error arrives, or 20 s pass; a
        // timeout is not a failure here, the assertions after the call are.
        while (!statuses.contains(status) && errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void mjpegAndFlvStreamsPlayFrames() throws Exception {
        play("https://127.0.0.1:" + port + "/live/image.mjpeg?res=vga", "secret");
        waitFor(StatusCode.PLAYING);
        assertEquals(errors.toString(), 0, errors.size());
        assertTrue(statuses.toString(), statuses.indexOf(StatusCode.CONNECTING) < statuses.indexOf(StatusCode.CONNECTED));
        assertTrue(statuses.toString(), statuses.indexOf(StatusCode.BUFFERING) < statuses.indexOf(StatusCode.PLAYING));

        // Clearing statuses keeps the first stream's PLAYING from ending the next wait at once;
        // errors is not cleared, but it is still empty at this point.
        statuses.clear();
        play("https://127.0.0.1:" + port + "/live/stream.cgi?format=flv", "secret");
        waitFor(StatusCode.PLAYING);
        assertEquals(errors.toString(), 0, errors.size());
        assertTrue(statuses.toString(), statuses.contains(StatusCode.PLAYING));
        // The last request the relay saw must carry the app key URL-encoded in the X-videoToken
        // query value, that is app=APPKEY.
        assertTrue(relay.requests.get(relay.requests.size() - 1).contains("X-videoToken=app%3DAPPKEY"));
    }

    @Test
    public void refusedCredentialsNeverPlay() throws Exception {
        play("https://127.0.0.1:" + port + "/live/image.mjpeg?res=vga", "wrong");
        // With refused credentials PLAYING never comes, so the wait ends on the first error
        // instead.
        waitFor(StatusCode.PLAYING);
        assertEquals(ErrorCode.CONNECTION_FAIL, errors.get(0));
        // The relay counts three requests, one per try, before CONNECTION_FAIL is reported.
        assertEquals("three tries", 3, relay.requests.size());
        assertTrue(statuses.toString(), !statuses.contains(StatusCode.CONNECTED));
    }
}
