/*
 * Feeds FlvFrameSource hand-built FLV byte streams from memory and checks what each readFrame call
 * returns. jpeg makes a real JPEG of a given size with ImageIO, tag wraps data in an FLV tag, and
 * prefixed puts the one-byte video header in front of the JPEG. Each readFrame call consumes one
 * tag: it returns a Bitmap for a JPEG video tag and null for any other tag, and it throws
 * EOFException once the stream is used up.
 */
package com.elnotra.module.vpm.utils;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * FLV demuxing of the HTTPS live stream: JPEG video tags become frames, other tags are passed
 * over but counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlvFrameSourceTest {

    static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(width / 2, height / 2, 0xFF8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Writes one tag: a type byte, a 24-bit data size, a 24-bit timestamp plus an extra high byte
     * of 0, three zero stream-id bytes, the data, then a 32-bit size of the whole tag; for the
     * 4-byte audio tag below, that trailing size is 11 + 4 = 15.
     */
    static void tag(ByteArrayOutputStream out, int type, int ts, byte[] data) {
        out.write(type);
        // ByteArrayOutputStream.write keeps only the low eight bits of its int, so shifting by 16
        // and 8 yields the big-endian bytes of a 24-bit length.
        out.write(data.length >> 16); out.write(data.length >> 8); out.write(data.length);
        out.write(ts >> 16); out.write(ts >> 8); out.write(ts); out.write(0);
        out.write(0); out.write(0); out.write(0);
        out.write(data, 0, data.length);
        int size = 11 + data.length;
        out.write(size >> 24); out.write(size >> 16); out.write(size >> 8); out.write(size);
    }

    /**
     * Returns a new array one byte longer than rest, with first in front of an unchanged copy of
     * rest.
     */
    static byte[] prefixed(int first, byte[] rest) {
        byte[] data = new byte[rest.length + 1];
        data[0] = (byte) first;
        System.arraycopy(rest, 0, data, 1, rest.length);
        return data;
    }

    @Test
    public void jpegVideoTagsGiveFramesAndOtherTagsAreCounted() throws IOException {
        ByteArrayOutputStream flv = new ByteArrayOutputStream();
        // Opens with the FLV signature and header bytes, and ends with a zero previous-tag size
        // before the first tag.
        flv.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        tag(flv, 18, 0, new byte[]{2, 0, 10, 'o', 'n', 'M', 'e', 't', 'a', 'D', 'a', 't', 'a'});
        tag(flv, 8, 0, new byte[]{(byte) 0x82, 1, 2, 3});                 // G.711 mu-law audio
        tag(flv, 9, 0, prefixed(0x11, jpeg(64, 48)));                    // key frame, JPEG
        tag(flv, 9, 40, new byte[]{0x17, 1, 0, 0, 0, 0x65});             // AVC: not drawable here
        tag(flv, 9, 80, prefixed(0x21, jpeg(32, 16)));                   // inter frame, JPEG
        byte[] stream = flv.toByteArray();

        // Each readFrame call below consumes exactly one tag, so five calls walk the five tags in
        // order.
        FlvFrameSource source = new FlvFrameSource(new ByteArrayInputStream(stream));
        assertNull("script tag", source.readFrame());
        assertNull("audio tag", source.readFrame());
        Bitmap first = source.readFrame();
        assertNotNull(first);
        assertEquals(64, first.getWidth());
        assertEquals(48, first.getHeight());
        assertNull("AVC tag", source.readFrame());
        Bitmap second = source.readFrame();
        assertEquals(32, second.getWidth());
        assertEquals(16, second.getHeight());
        // consumeBytesRead returns the count since its last call and then resets it: first every
        // byte of the stream, then 0 right after.
        assertEquals(stream.length, source.consumeBytesRead());
        assertEquals(0, source.consumeBytesRead());
        try {
            source.readFrame();
            fail("end of stream");
        } catch (EOFException expected) {
        }
    }

    @Test(expected = IOException.class)
    public void aStreamWithoutTheFlvSignatureIsRejected() throws IOException {
        // An 8x8 JPEG does not start with the FLV signature, so the first readFrame must throw
        // IOException.
        new FlvFrameSource(new ByteArrayInputStream(jpeg(8, 8))).readFrame();
    }
}
