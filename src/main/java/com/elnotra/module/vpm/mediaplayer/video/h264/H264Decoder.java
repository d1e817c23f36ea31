/*
 * Decodes H.264 frames with a MediaCodec decoder of type "video/avc" that renders straight to the
 * Surface given to open. open must run before decodeFrame; until then, or after close, decodeFrame
 * returns without work. Each decodeFrame call queues one input frame, then takes at most one
 * output buffer and renders it. An output format change updates the stored width and height and
 * reports them to the size listener.
 */
package com.elnotra.module.vpm.mediaplayer.video.h264;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.elnotra.module.vpm.video.VideoSizeListener;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Hardware decoder for H.264 video, using MediaCodec.
 */
class H264Decoder {
    private static final String TAG = "com.elnotra.module.vpm.mediaplayer.video.h264.a";
    /**
     * Each decodeFrame call may wait this long twice, once for an input buffer and once for an
     * output buffer, so up to 300 ms in all.
     */
    private static final long DEQUEUE_TIMEOUT_US = 150000; // timeout 150ms (in microseconds)
    private MediaCodec codec = null;
    private ByteBuffer[] inputBuffers = null;
    private MediaCodec.BufferInfo bufferInfo = null;
    private Surface outputSurface = null;
    private VideoSizeListener sizeListener = null;
    private boolean opened = false;

    // Debug flag
    private static boolean debug = false;
    private int inputIndex;
    private int outputIndex;
    private ByteBuffer inputBuffer;
    private int width;
    private int height;

    public int open(MediaFormat format, Surface outputSurface) throws IOException {
        // The flag is set before the codec is created, so close still runs its cleanup if creation
        // or configure throws.
        opened = true;
        bufferInfo = new MediaCodec.BufferInfo();
        this.outputSurface = outputSurface;

        codec = MediaCodec.createDecoderByType("video/avc");

        codec.configure(format, this.outputSurface, null, 0);
        codec.start();
        // Below Lollipop the input buffer array is fetched once here and indexed in decodeFrame;
        // later versions ask the codec per index instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            inputBuffers = codec.getInputBuffers();
        // Failures come out as exceptions, so a returned value is always 1.
        return 1;
    }

    public void close() {
        try {
            if (!opened) return;
            opened = false;
            inputBuffers = null;
            bufferInfo = null;
            if (outputSurface != null) {
                // The decoder takes ownership of the Surface: close releases it, and the caller
                // must not use it afterwards.
                outputSurface.release();
                outputSurface = null;
            }
            if (sizeListener != null) {
                sizeListener = null;
            }
            if (codec != null) {
                try {
                    codec.stop();
                } finally {
                    codec.release();
                    codec = null;
                }
            }
        } catch (IllegalStateException e) {
            if (debug) Log.w(TAG, "Could not close the video decoder properly: " + e);
        }
    }

    public void setSizeListener(VideoSizeListener listener) {
        this.sizeListener = listener;
    }

    public void decodeFrame(byte[] frameBuffer, int frameSize, long timestamp) {
        if (codec == null || !opened) return;

        try {
            // try to feed input buffer
            inputIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
            if (inputIndex >= 0) {
                // clear previous data
                try {
                    inputBuffer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? codec.getInputBuffer(inputIndex) : inputBuffers[inputIndex];
                    ((Buffer) inputBuffer).clear();
                    // A frameSize larger than the buffer's capacity throws here, and the catch
                    // below hands the buffer back empty.
                    inputBuffer.put(frameBuffer, 0, frameSize);
                    ((Buffer) inputBuffer).rewind();
                } catch (RuntimeException e) {
                    // Return the dequeued buffer empty so it stays available to the codec.
                    codec.queueInputBuffer(inputIndex, 0, 0, timestamp, 0);
                    throw e;
                }
                codec.queueInputBuffer(inputIndex, 0, frameSize, timestamp, 0);
            }

            // try to display previous frame
            if (bufferInfo != null) {
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
                switch (outputIndex) {
                    // These three codes render nothing; any decoded frame stays in the codec for a
                    // later call.
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        return;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // Width and height change only when a listener is set; without one,
                        // getWidth and getHeight keep returning 0.
                        if (sizeListener != null) {
                            MediaFormat outputFormat = codec.getOutputFormat();
                            width = outputFormat.getInteger("width");
                            height = outputFormat.getInteger("height");
                            sizeListener.onSizeChanged(width, height);
                        }
                        return;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        return;
                    case 0:
                        // A render flag of true sends the buffer to the output Surface as it is
                        // released.
                        codec.releaseOutputBuffer(outputIndex, true);
                        break;
                    default:
                        codec.releaseOutputBuffer(outputIndex, true);
                }
            } else {
                Log.w(TAG, "Video info buffer not initialized");
            }
        } catch (Exception e) {
            // Decode errors drop the frame, and the next call carries on.
            if (debug) Log.w(TAG, "Could not decode video frame: " + e);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
