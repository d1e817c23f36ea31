package com.elnotra.module.vpm.mediaplayer.video.h264;

import android.media.MediaFormat;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.elnotra.module.vpm.video.VideoSizeListener;
import com.elnotra.module.vpm.video.VideoSizeSource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Feeds H.264 byte data into the native h264rtp library and hands each frame it returns to an
 * H264Decoder.
 */
public class H264VideoRenderer implements VideoSizeSource {

    private static final int MAX_BUFFER_SIZE = 4000;
    private static final double DEFAULT_FPS = 15; // 15 fps
    private static final String TAG;

    private MediaFormat format;

    private byte[] inputBuffer;
    private int inputLength;
    private byte[] frameBuffer;
    private int outputSize;
    private Surface surface;
    private int frameIntervalUs = 33333; // assume 30 fps
    private long timestamp = 0;
    private H264Decoder decoder;
    private volatile Boolean running = false;
    private Thread decodeThread;

    static {
        // The native methods below resolve against this library, so it must be loaded before any
        // instance calls them.
        System.loadLibrary("h264rtp");
        TAG = H264VideoRenderer.class.getName();
    }

    public H264VideoRenderer(MediaFormat format, Surface surface) {
        this.format = format;
        this.surface = surface;
        this.decoder = new H264Decoder();
    }

    /**
     * Does nothing while running. The native side opens here, before the decode thread starts; the
     * decoder itself opens on that thread.
     */
    @Override
    public void start() {
        if (running) {
            return;
        }
        NativeOpen();
        inputBuffer = new byte[MAX_BUFFER_SIZE];
        running = true;
        if (decodeThread == null) {
            decodeThread = new Thread(decodeRunnable, "Decode Runnable");
            decodeThread.start();
        }
    }

    /**
     * Runs once: it opens the decoder and exits. Until the open completes, decodeFrame drops every
     * frame. A format without a frame rate is decoded at 15 fps.
     */
    private Runnable decodeRunnable = new Runnable() {
        public void run() {
            try {
                if (format != null && running) {
                    int fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    // For example, 30 fps gives 33333 µs. A frame rate of 0 falls back to 15 fps,
                    // which gives 66666 µs.
                    frameIntervalUs = (int) (1000000 / (fps != 0 ? fps : DEFAULT_FPS));
                    decoder.open(format, surface);
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not open H264 depacketizer: " + e, e);
            }
        }
    };

    @Override
    public void setSizeListener(VideoSizeListener listener) {
        decoder.setSizeListener(listener);
    }

    @Override
    public synchronized void write(ByteBuffer buffer) throws IOException {
        // Input that arrives after stop() is dropped.
        if (!running) {
            return;
        }
        // Raises the priority of whichever thread calls write, on every call.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // Copy the pending bytes into our own buffer, growing it when needed.
        inputLength = buffer.limit() - buffer.position();
        // The buffer is replaced only when input exceeds 4000 bytes; smaller input reuses the
        // current array.
        if (inputLength > MAX_BUFFER_SIZE) {
            inputBuffer = new byte[inputLength];
        }
        // The buffer must be backed by an array with offset zero, because position is used
        // directly as the index into array(). The ByteBuffer's own position is not advanced.
        System.arraycopy(buffer.array(), buffer.position(), inputBuffer, 0, inputLength);
        if (inputLength > 0) {
            NativeInput(inputBuffer, inputLength);
            // Drains every frame the native side can produce from this input. It stops when none
            // remains.
            do {
                outputSize = NativeOutputSize();
                if (outputSize <= 0) {
                    break;
                }
                // Reused across calls and reallocated only when a frame is larger.
                if (frameBuffer == null || frameBuffer.length < outputSize) {
                    frameBuffer = new byte[outputSize];
                }
                timestamp = NativeOutput(frameBuffer);
                if (decoder != null) {
                    decoder.decodeFrame(frameBuffer, outputSize, timestamp);
                    timestamp += frameIntervalUs;
                }
            } while (true);
        }
    }

    public native void NativeOpen();

    public native void NativeClose();

    public native void NativeInput(byte[] buffer, int size);

    public native int NativeOutputSize();

    public native long NativeOutput(byte[] buffer);

    /**
     * Waits for a write in progress to finish its frames, then clears running so later writes
     * return at once. decoder.close() also releases the Surface passed to open(). The native side
     * closes last.
     */
    @Override
    public synchronized void stop() {
        running = false;
        inputBuffer = null;
        if (decodeThread != null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
        if (decoder != null) {
            decoder.close();
        }
        frameBuffer = null;
        timestamp = 0;
        NativeClose();
    }

    @Override
    public int getWidth() {
        if (decoder != null) {
            return decoder.getWidth();
        }
        return 0;
    }

    @Override
    public int getHeight() {
        if (decoder != null) {
            return decoder.getHeight();
        }
        return 0;
    }
}
