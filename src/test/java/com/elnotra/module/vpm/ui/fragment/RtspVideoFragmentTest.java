/*
 * Plays rtsps URLs through VideoPlayerModule inside a Robolectric FragmentActivity. setUp starts
 * CameraRelay with a TLS front, registers a MediaCodec decoder that records each input buffer, and
 * adds an audio listener that counts non-silent bytes. play() starts playback, idles the main
 * looper so the fragment is attached, and makes the renderer's surface call by hand. waitUntil()
 * then polls the status and error lists, which the player's callbacks fill from other threads.
 * tearDown stops playback before it stops the relays.
 */
package com.elnotra.module.vpm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.module.vpm.R;
import com.elnotra.module.vpm.StandInKey;
import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.module.vpm.renderer.BaseVideoRenderer;
import com.elnotra.module.vpm.rtsp.MediaStream;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.ErrorCode;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.StatusCode;
import com.elnotra.stubs.relay.CameraRelay;
import com.elnotra.stubs.relay.TlsCameraRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Live video over RTSPS from VideoPlayerModule as the viewer plays it. The bridge
 * opens a TLS session with the relay stand-in and serves it on 127.0.0.1 to RtspClient; H.264
 * frames reach the decoder through h264rtp and G.711 audio reaches the speaker unless muted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtspVideoFragmentTest {

    private CameraRelay relay;
    private TlsCameraRelay tls;
    private int port;
    private VideoPlayerModule module;
    /**
     * Copy-on-write lists let the player's callback threads add entries while the test thread
     * reads them.
     */
    private final List<StatusCode> statuses = new CopyOnWriteArrayList<>();
    private final List<ErrorCode> errors = new CopyOnWriteArrayList<>();
    private final List<byte[]> decoderInput = new CopyOnWriteArrayList<>();
    /**
     * Counts the bytes of audio buffers that hold at least one nonzero byte.
     */
    private final AtomicLong toneBytes = new AtomicLong();
    /**
     * Volatile because the relay reads it in describe() on its own thread.
     */
    private volatile boolean withFrameRate = true;

    @Before
    public void setUp() throws Exception {
        // The key parts and the trust store are set before any connection is made.
        StandInKey.install();
        VideoPlayerModule.setCertificate(R.raw.cacerts, "KEYSTORE_PASSWORD");
        relay = new CameraRelay() {
            @Override
            protected String describe() {
                // When withFrameRate is false, the framerate line is removed from the SDP.
                return withFrameRate ? super.describe() : super.describe().replace("a=framerate:15\r\n", "");
            }
        };
        relay.start(0);
        // 400 frames at 20 ms each make 8 s of video.
        relay.setFrameCount(400);
        relay.setFrameIntervalMs(20);
        tls = new TlsCameraRelay(relay);
        // The play URLs use the TLS front's port, not the relay's own port.
        port = tls.start(0);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoderInput.add(frame);
            // Each decoder input is recorded whole, and a 16-byte output buffer is produced so
            // decoding continues.
            out.put(new byte[16]);
        }));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            for (byte b : data) {
                // An all-zero buffer adds nothing, so the count grows only with audible audio.
                if (b != 0) {
                    toneBytes.addAndGet(data.length);
                    return;
                }
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        module = new VideoPlayerModule(activity);
        // The module is put into the activity's view so play() can find its fragment by
        // module.getId().
        activity.setContentView(module);
    }

    @After
    public void tearDown() {
        module.stopLiveVideo();
        // Idling lets the fragment teardown posted by stopLiveVideo run before the relays stop.
        shadowOf(Looper.getMainLooper()).idle();
        tls.stop();
        relay.stop();
    }

    private RtspVideoFragment play(String url, String password) throws Exception {
        module.playLiveVideo("APPKEY", url, "user@example", "admin", password, errors::add, statuses::add);
        // Idling commits the fragment transaction so findFragmentById below can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        RtspVideoFragment fragment = (RtspVideoFragment) ((FragmentActivity) module.getContext())
                .getSupportFragmentManager().findFragmentById(module.getId());
        Field view = RtspVideoFragment.class.getDeclaredField("videoView");
        view.setAccessible(true);
        // No GL thread runs here, so the renderer's surface callback is made as it would make it.
        ((BaseVideoRenderer<?>) view.get(fragment)).getRenderer().onSurfaceCreated(null, null);
        return fragment;
    }

    private boolean waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s, idling the main looper so posted callbacks run, and
        // stops early on any error; it returns the final value of the check.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void liveRtspsPlaysVideoAndSpeakerMuteSilencesAudio() throws Exception {
        module.setOutputAudioMuteStatus(false);
        play("rtsps://127.0.0.1:" + port + "/live/cam1?ch=1", "secret");
        assertTrue(statuses + " " + errors, waitUntil(() -> statuses.contains(StatusCode.PLAYING)));
        // If CONNECTED is missing, indexOf returns −1 and get(−2) throws.
        assertEquals(StatusCode.CONNECTING, statuses.get(statuses.indexOf(StatusCode.CONNECTED) - 1));
        // Whole Annex B frames: the first carries SPS, PPS and the IDR slice of the relay's clip.
        byte[] first = decoderInput.get(0);
        // first[3] is the last byte of the 00 00 00 01 start code, and 0x67 is the SPS NAL header.
        assertEquals(1, first[3]);
        assertEquals(0x67, first[4]);
        assertTrue(waitUntil(() -> toneBytes.get() > 0));

        module.setOutputAudioMuteStatus(true);
        // Waits 200 ms so audio already queued before muting can drain; the next 300 ms must then
        // add no bytes.
        Thread.sleep(200);
        long muted = toneBytes.get();
        Thread.sleep(300);
        assertEquals("no audio while muted", muted, toneBytes.get());

        module.setOutputAudioMuteStatus(false);
        // Unmuting must make the count grow past the value it had while muted.
        assertTrue("audio again", waitUntil(() -> toneBytes.get() > muted));
    }

    @Test
    public void streamWithoutAFrameRatePlaysAtItsSize() throws Exception {
        // Set before play so the relay's describe() leaves out the framerate line.
        withFrameRate = false;
        RtspVideoFragment fragment = play("rtsps://127.0.0.1:" + port + "/live/cam1?ch=1", "secret");
        assertTrue(statuses + " " + errors, waitUntil(() -> statuses.contains(StatusCode.PLAYING)));
        Field client = RtspVideoFragment.class.getDeclaredField("rtspClient");
        client.setAccessible(true);
        MediaStream stream = (MediaStream) client.get(fragment);
        // Without a frame rate in the SDP, the stream still reports a 640×480 size.
        assertEquals(640, stream.getVideoWidth());
        assertEquals(480, stream.getVideoHeight());
    }

    @Test
    public void wrongCameraCredentialsAreUnauthorized() throws Exception {
        play("rtsps://127.0.0.1:" + port + "/live/cam1?ch=1", "wrong");
        // The condition is never true, so this waits until an error arrives or 20 s pass.
        waitUntil(() -> false);
        assertEquals(ErrorCode.UNAUTHORIZED, errors.get(0));
    }
}
