/*
 * Checks VideoPlayerModule's static calls against a local HTTPS relay: setUp installs the key
 * parts and starts the relay on a free port before each test, and tearDown stops it. The relay
 * records the requests it receives, and the tests inspect these for the video token.
 */
package com.elnotra.module.vpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.elnotra.module.vpm.utils.HttpsClient;
import com.elnotra.module.vpm.utils.MjpegInputStream;
import com.elnotra.stubs.relay.HttpsMediaRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.net.ssl.HttpsURLConnection;

/**
 * The camera snapshot, the MJPEG session URL and the module version through the module's
 * static API, against the relay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerModuleTest {

    private HttpsMediaRelay relay;
    /**
     * base is the HTTPS root of the relay on the port that start(0) returned.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // The key parts must be in place before the module signs a token.
        StandInKey.install();
        relay = new HttpsMediaRelay();
        base = "https://127.0.0.1:" + relay.start(0);
    }

    @After
    public void tearDown() {
        relay.stop();
    }

    @Test
    public void reportsTheSdkVersionMainActivitySends() {
        assertEquals("18.0.0.7", VideoPlayerModule.getVersion());
    }

    @Test
    public void snapshotIsAJpegFromTheCamera() throws Exception {
        VideoPlayerModule.Snapshot snapshot = new VideoPlayerModule.Snapshot(RuntimeEnvironment.getApplication());
        byte[] jpeg = snapshot.getCameraSnapshot("APPKEY", base + "/cam/image.jpg?ch=1", "user@example", "admin", "secret");
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The relay's image decodes to a 64-pixel-wide bitmap.
        assertEquals(64, bitmap.getWidth());
        // The token is URL-encoded: "=" becomes %3D, ";" becomes %3B and "@" becomes %40 in
        // "app=APPKEY;login=user@example".
        assertTrue(relay.requests.get(0).contains("X-videoToken=app%3DAPPKEY%3Blogin%3Duser%40example"));
        try {
            snapshot.getCameraSnapshot("APPKEY", base + "/cam/image.jpg?ch=1", "user@example", "admin", "wrong");
            // fail throws an AssertionError, which the catch of Exception does not catch, so it
            // fails the test only when no exception was thrown.
            fail("401");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unauthorized user"));
        }
    }

    @Test
    public void mjpegSessionUrlCarriesATokenTheCameraTakes() throws Exception {
        String url = VideoPlayerModule.getMjpegSessionUrl("APPKEY", base + "/cam/image.mjpeg?ch=1", "user@example");
        // The MJPEG token adds "-m" to the app and login values; the ts value changes on each run,
        // so only the prefix is compared.
        assertTrue(url, url.startsWith(base + "/cam/image.mjpeg?ch=1&X-videoToken=app%3DAPPKEY-m%3Blogin%3Duser%40example-m%3Bts%3D"));
        HttpsURLConnection connection = new HttpsClient(RuntimeEnvironment.getApplication()).setUrl(url).setMethod("GET")
                .addHeader("Authorization", "Basic " + Base64.encodeToString("admin:secret".getBytes(), Base64.NO_WRAP)).connect();
        assertEquals(200, connection.getResponseCode());
        MjpegInputStream frames = new MjpegInputStream(connection.getInputStream());
        // The first frame of the multipart stream must decode to a 48-pixel-tall bitmap.
        Bitmap frame = frames.readFrame();
        assertNotNull(frame);
        assertEquals(48, frame.getHeight());
        connection.disconnect();
    }
}
