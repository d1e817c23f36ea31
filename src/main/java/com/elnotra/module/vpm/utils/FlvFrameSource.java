package com.elnotra.module.vpm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an FLV stream tag by tag. A video tag whose codec is JPEG (codec id 1) gives a Bitmap;
 * every other tag (audio, script data, other codecs) is skipped and readFrame returns null. The
 * bytes of every tag count towards consumeBytesRead.
 */
public class FlvFrameSource extends MjpegInputStream {
    private static final int TAG_VIDEO = 9;
    private static final int CODEC_JPEG = 1;
    private static final int TAG_HEADER_SIZE = 11;
    private static final int PREVIOUS_TAG_SIZE = 4;

    private boolean headerRead = false;
    private long tagBytesRead = 0;

    public FlvFrameSource(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * "FLV", version, flags, then a 4-byte header length (9 in version 1) and the first
     * PreviousTagSize field.
     */
    private void readHeader() throws IOException {
        byte[] signature = new byte[3];
        readFully(signature);
        if (signature[0] != 'F' || signature[1] != 'L' || signature[2] != 'V') {
            throw new IOException("Not an FLV stream");
        }
        readUnsignedByte(); // version
        readUnsignedByte(); // audio/video flags
        int headerSize = readInt();
        if (headerSize < 9) {
            throw new IOException("Invalid FLV header size: " + headerSize);
        }
        skipFully(headerSize - 9 + PREVIOUS_TAG_SIZE);
        tagBytesRead += headerSize + PREVIOUS_TAG_SIZE;
        headerRead = true;
    }

    private int readUInt24() throws IOException {
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    private void skipFully(int count) throws IOException {
        while (count > 0) {
            int skipped = skipBytes(count);
            if (skipped <= 0) {
                readUnsignedByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * Reads one tag. Returns the frame of a JPEG video tag, or null for any other tag. Throws
     * EOFException at the end of the stream.
     */
    @Override
    public Bitmap readFrame() throws IOException {
        if (!headerRead) {
            readHeader();
        }
        int tagType = readUnsignedByte() & 0x1F;
        int dataSize = readUInt24();
        skipFully(7); // timestamp (3 + 1 extended) and stream id (3)
        Bitmap frame = null;
        if (tagType == TAG_VIDEO && dataSize > 1) {
            int codecId = readUnsignedByte() & 0x0F;
            byte[] payload = new byte[dataSize - 1];
            readFully(payload);
            if (codecId == CODEC_JPEG) {
                frame = BitmapFactory.decodeByteArray(payload, 0, payload.length);
            }
        } else {
            skipFully(dataSize);
        }
        skipFully(PREVIOUS_TAG_SIZE);
        tagBytesRead += TAG_HEADER_SIZE + dataSize + PREVIOUS_TAG_SIZE;
        return frame;
    }

    @Override
    public long consumeBytesRead() {
        long count = super.consumeBytesRead() + tagBytesRead;
        tagBytesRead = 0;
        return count;
    }
}
