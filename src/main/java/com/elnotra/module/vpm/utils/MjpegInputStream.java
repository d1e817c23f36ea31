/*
 * Splits a multipart MJPEG byte stream into decoded frames. readFrame marks the buffered stream,
 * scans for the JPEG start marker, rewinds, and parses the bytes before it as header lines to get
 * Content-Length. Without a usable length it measures the distance from the start marker to the
 * end marker instead. It then skips the header, reads exactly that many bytes and decodes them,
 * adding header plus frame size to a counter that consumeBytesRead returns and clears.
 */
package com.elnotra.module.vpm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MjpegInputStream extends DataInputStream {
    protected static final int BUFFER_SIZE = 120100;
    private static final int MAX_SCAN_LIMIT = 100;
    private static final String TAG = "MjpegInputStream";

    private final byte[] EOI_MARKER = {-1, -39};
    private final String CONTENT_LENGTH_KEY = "Content-Length";

    private final byte[] SOI_MARKER = {-1, -40};
    private long bytesRead = 0;
    private int frameLength = -1;

    public MjpegInputStream(InputStream inputStream) {
        super(new BufferedInputStream(inputStream, BUFFER_SIZE));
    }

    // Returns the number of bytes read up to and including the marker, or -1 if it is not found
    private int findMarkerEnd(DataInputStream dataInputStream, byte[] bytes) throws IOException {
        int count = 0;
        int totalCount = 0;
        while (true) {
            // Bounding the scan to BUFFER_SIZE bytes keeps it within the mark limit readFrame
            // sets, so reset still works afterwards. Example: two other bytes followed by the two
            // marker bytes reach totalCount 3 at the second match and return 4.
            if (totalCount >= BUFFER_SIZE) {
                break;
            } else if (((byte) dataInputStream.readUnsignedByte()) == bytes[count]) {
                count++;
                if (count == bytes.length) {
                    return totalCount + 1;
                }
                totalCount++;
            } else {
                count = 0;
                totalCount++;
            }
        }
        return -1;
    }

    private int parseContentLength(byte[] bytes) throws IOException, NumberFormatException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Properties properties = new Properties();
        properties.load(byteArrayInputStream);
        // Properties accepts ':' as a key separator, so a header line "Content-Length: 1234"
        // yields 1234. A missing key passes null to parseInt, which throws NumberFormatException
        // and sends readFrame to its end-marker fallback.
        return Integer.parseInt(properties.getProperty(this.CONTENT_LENGTH_KEY));
    }

    // Reads exactly length bytes, growing the buffer only as data arrives
    private byte[] readBytes(int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
        byte[] chunk = new byte[Math.min(length, BUFFER_SIZE)];
        int remaining = length;
        while (remaining > 0) {
            int n = read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private int findMarkerStart(DataInputStream dataInputStream, byte[] bytes) throws IOException {
        int findMarkerEnd = findMarkerEnd(dataInputStream, bytes);
        // Subtracts the marker length: a return of 4 for a two-byte marker means the marker starts
        // at offset 2.
        return findMarkerEnd < 0 ? -1 : findMarkerEnd - bytes.length;
    }

    public Bitmap readFrame() throws IOException {
        mark(BUFFER_SIZE);
        int findMarkerStart = findMarkerStart(this, this.SOI_MARKER);
        reset();
        if (findMarkerStart < 0) {
            throw new IOException("JPEG start marker not found");
        }
        // Header part preceding the JPEG start marker
        byte[] bArr = new byte[findMarkerStart];
        readFully(bArr);
        try {
            this.frameLength = parseContentLength(bArr);
        } catch (NumberFormatException e) {
            e.getStackTrace();
            Log.e(TAG, "catch NumberFormatException hit", e);
            // Rewinds to the mark so the end-marker search starts at the header. Subtracting the
            // header length then leaves the frame size from the start marker through the end
            // marker.
            reset();
            int markerEnd = findMarkerEnd(this, this.EOI_MARKER);
            this.frameLength = markerEnd < 0 ? -1 : markerEnd - findMarkerStart;
        }
        reset();
        if (this.frameLength < 0) {
            throw new IOException("Invalid frame length: " + this.frameLength);
        }
        // After the last reset the header is skipped again, so the stream sits on the start marker
        // when the frame bytes are read.
        skipBytes(findMarkerStart);
        byte[] bArr2 = readBytes(this.frameLength);
        this.bytesRead += (long) (this.frameLength + findMarkerStart);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // BitmapFactory returns null when the bytes cannot be decoded, so callers can receive a
        // null frame.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bArr2), null, options);
    }

    public long consumeBytesRead() {
        long j = this.bytesRead;
        this.bytesRead = 0;
        return j;
    }
}
