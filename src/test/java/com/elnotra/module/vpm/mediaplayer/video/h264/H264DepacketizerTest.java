/*
 * Feeds hand-built RTP packets into H264VideoRenderer's native methods and reads back whole
 * frames. rtp() writes a 12-byte header with a sequence number taken from seq; interleaved() adds
 * the 4-byte RTSP framing. output() asks NativeOutputSize for the next complete frame and fetches
 * it with its timestamp, while annexB() builds the expected bytes. Each test runs between
 * NativeOpen and NativeClose.
 */
package com.elnotra.module.vpm.mediaplayer.video.h264;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The native h264rtp library behind H264VideoRenderer: RTP H.264 in (interleaved or bare), whole
 * Annex B frames with microsecond timestamps out. It runs in the Robolectric sandbox like the
 * player tests, since a JNI library loads into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H264DepacketizerTest {

    private H264VideoRenderer renderer;
    /**
     * Each rtp() call takes the next number, so incrementing seq by hand leaves a gap that looks
     * like a lost packet.
     */
    private int seq = 100;

    @Before
    public void open() {
        renderer = new H264VideoRenderer(null, null);
        renderer.NativeOpen();
    }

    @After
    public void close() {
        renderer.NativeClose();
    }

    /**
     * The header holds version 2 (0x80), the marker bit ORed with payload type 96, a big-endian
     * 16-bit sequence number, a big-endian 32-bit timestamp and an SSRC with only byte 8 set;
     * payload ints are cast to bytes so 0xce can be passed as an int.
     */
    private byte[] rtp(boolean marker, long ts, int... payload) {
        byte[] p = new byte[12 + payload.length];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | 96);
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq++;
        for (int i = 0; i < 4; i++) p[4 + i] = (byte) (ts >> (24 - 8 * i));
        p[8] = 0x12;
        for (int i = 0; i < payload.length; i++) p[12 + i] = (byte) payload[i];
        return p;
    }

    /**
     * The interleaved framing is '$', channel 0 (p[1] is left zero), then the big-endian packet
     * length.
     */
    private static byte[] interleaved(byte[] rtp) {
        byte[] p = new byte[4 + rtp.length];
        p[0] = '$';
        p[2] = (byte) (rtp.length >> 8);
        p[3] = (byte) rtp.length;
        System.arraycopy(rtp, 0, p, 4, rtp.length);
        return p;
    }

    private void input(byte[] packet) {
        renderer.NativeInput(packet, packet.length);
    }

    private byte[] output(long[] ts) {
        int size = renderer.NativeOutputSize();
        // A size of zero or less means no complete frame is ready.
        if (size <= 0) return null;
        byte[] frame = new byte[size];
        ts[0] = renderer.NativeOutput(frame);
        return frame;
    }

    /**
     * Each NAL unit is preceded by the 4-byte start code 00 00 00 01.
     */
    private static byte[] annexB(byte[]... nals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            out.write(0); out.write(0); out.write(0); out.write(1);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    @Test
    public void joinsStapAndFragmentsIntoOneFramePerTimestamp() {
        byte[] sps = {0x67, 0x42, 0x00, 0x1e};
        byte[] pps = {0x68, (byte) 0xce, 0x38, (byte) 0x80};
        // STAP-A with SPS and PPS, then an IDR slice in three FU-A fragments, the last marked.
        input(interleaved(rtp(false, 9000, 0x18, 0, 4, 0x67, 0x42, 0x00, 0x1e, 0, 4, 0x68, 0xce, 0x38, 0x80)));
        // The FU-A indicator 0x7c has NRI 3 and type 28; header 0x85 sets the start bit with type
        // 5, so the rebuilt NAL header is 0x60 | 5 = 0x65.
        input(interleaved(rtp(false, 9000, 0x7c, 0x85, 1, 2)));
        input(interleaved(rtp(false, 9000, 0x7c, 0x05, 3, 4)));
        assertEquals("no frame before its end", 0, renderer.NativeOutputSize());
        // Header 0x45 sets the end bit, and the marker bit closes the frame at timestamp 9000.
        input(interleaved(rtp(true, 9000, 0x7c, 0x45, 5)));
        // A single NAL unit frame 1/30 s later, sent bare and ended by the next timestamp.
        input(rtp(false, 12000, 0x41, 9, 9));
        // This packet at 15000 has a new timestamp, which closes the frame at 12000.
        input(rtp(false, 15000, 0x41, 7));

        long[] ts = new long[1];
        assertArrayEquals(annexB(sps, pps, new byte[]{0x65, 1, 2, 3, 4, 5}), output(ts));
        // Timestamps are counted from the first RTP timestamp, so the first frame is at 0.
        assertEquals(0, ts[0]);
        assertArrayEquals(annexB(new byte[]{0x41, 9, 9}), output(ts));
        // (12000 − 9000) / 90000 s is 1/30 s, which becomes 33333 µs after truncation.
        assertEquals(33333, ts[0]);
        // The frame at 15000 has neither a marker nor a later timestamp, so it is not returned.
        assertEquals("the last frame is still open", null, output(ts));
    }

    @Test
    public void rendererDropsInputAfterStop() throws Exception {
        H264VideoRenderer stopped = new H264VideoRenderer(null, null);
        stopped.start();
        stopped.stop();
        // A marked, complete single-NAL frame is written after stop, so any output size above zero
        // would mean it was passed on.
        stopped.write(ByteBuffer.wrap(rtp(true, 3000, 0x41, 8)));
        assertEquals(0, stopped.NativeOutputSize());
    }

    @Test
    public void dropsASliceWhoseFragmentWasLost() {
        // The first fragment takes sequence 100, and with 101 skipped the end fragment takes 102.
        input(rtp(false, 3000, 0x7c, 0x85, 1));
        seq++; // the middle fragment never arrives
        input(rtp(true, 3000, 0x7c, 0x45, 3));
        input(rtp(true, 6000, 0x41, 8));

        long[] ts = new long[1];
        assertArrayEquals(annexB(new byte[]{0x41, 8}), output(ts));
        // The lost slice is dropped, yet timing still counts from its timestamp 3000: (6000 −
        // 3000) / 90000 s is 33333 µs.
        assertEquals(33333, ts[0]);
        assertEquals(0, renderer.NativeOutputSize());
    }
}
