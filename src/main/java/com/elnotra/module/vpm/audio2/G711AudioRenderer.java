/*
 * Plays G.711-style audio frames by decoding each input byte through a 256-entry table into two
 * output bytes and writing the result to an AudioTrack from one background thread. start releases
 * any earlier session and creates a single-thread executor. On that thread it builds the track,
 * then moves state from INIT through PREPARED to PLAYING and queues the render loop on the same
 * executor. write copies each frame's payload, after a 16-byte header, into the shared buffer
 * under the object lock, and the loop decodes it once per new frame under that same lock. stop
 * sets STOPPED, which ends the loop, then releases the track and shuts down the executor.
 */
package com.elnotra.module.vpm.audio2;

import android.annotation.TargetApi;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class G711AudioRenderer implements SampleRateSetter {
    private static final String TAG = "com.elnotra.module.vpm.e.b";
    /**
     * Length of the per-frame header that write skips; write uses the literal 16, which has the
     * same value.
     */
    private static final int HEADER_SIZE = 16;
    /**
     * Static, so it is shared by every instance: write replaces it with each new payload length,
     * and new instances size pcmBuffer and the render task's outBuffer from its current value
     * (1000 gives 200 shorts and 2000 bytes).
     */
    private static int bufferSize = 1000;
    private static final int DEFAULT_BUFFER_SIZE = 1000;
    /**
     * Indexed by an input byte taken as 0..255; decodeG711 splits each entry into a high byte
     * followed by a low byte.
     */
    private static int[] ulawTable = new int[]{
            33922,
            33926,
            33930,
            33934,
            33938,
            33942,
            33946,
            33950,
            33954,
            33958,
            33962,
            33966,
            33970,
            33974,
            33978,
            33982,
            33985,
            33987,
            33989,
            33991,
            33993,
            33995,
            33997,
            33999,
            34001,
            34003,
            34005,
            34007,
            34009,
            34011,
            34013,
            34015,
            1249,
            1250,
            1251,
            1252,
            1253,
            1254,
            1255,
            1256,
            1257,
            1258,
            1259,
            1260,
            1261,
            1262,
            1263,
            1264,
            50416,
            17649,
            50417,
            17650,
            50418,
            17651,
            50419,
            17652,
            50420,
            17653,
            50421,
            17654,
            50422,
            17655,
            50423,
            17656,
            42232,
            58616,
            9465,
            25849,
            42233,
            58617,
            9466,
            25850,
            42234,
            58618,
            9467,
            25851,
            42235,
            58619,
            9468,
            25852,
            38140,
            46332,
            54524,
            62716,
            5373,
            13565,
            21757,
            29949,
            38141,
            46333,
            54525,
            62717,
            5374,
            13566,
            21758,
            29950,
            36094,
            40190,
            44286,
            48382,
            52478,
            56574,
            60670,
            64766,
            3327,
            7423,
            11519,
            15615,
            19711,
            23807,
            27903,
            31999,
            35071,
            37119,
            39167,
            41215,
            43263,
            45311,
            47359,
            49407,
            51455,
            53503,
            55551,
            57599,
            59647,
            61695,
            63743,
            0,
            31869,
            31865,
            31861,
            31857,
            31853,
            31849,
            31845,
            31841,
            31837,
            31833,
            31829,
            31825,
            31821,
            31817,
            31813,
            31809,
            31806,
            31804,
            31802,
            31800,
            31798,
            31796,
            31794,
            31792,
            31790,
            31788,
            31786,
            31784,
            31782,
            31780,
            31778,
            31776,
            64542,
            64541,
            64540,
            64539,
            64538,
            64537,
            64536,
            64535,
            64534,
            64533,
            64532,
            64531,
            64530,
            64529,
            64528,
            64527,
            15375,
            48142,
            15374,
            48141,
            15373,
            48140,
            15372,
            48139,
            15371,
            48138,
            15370,
            48137,
            15369,
            48136,
            15368,
            48135,
            23559,
            7175,
            56326,
            39942,
            23558,
            7174,
            56325,
            39941,
            23557,
            7173,
            56324,
            39940,
            23556,
            7172,
            56323,
            39939,
            27651,
            19459,
            11267,
            3075,
            60418,
            52226,
            44034,
            35842,
            27650,
            19458,
            11266,
            3074,
            60417,
            52225,
            44033,

            35841,
            29697,
            25601,
            21505,
            17409,
            13313,
            9217,
            5121,
            1025,
            62464,
            58368,
            54272,
            50176,
            46080,
            41984,
            37888,
            33792,
            30720,
            28672,
            26624,
            24576,
            22528,
            20480,
            18432,
            16384,
            14336,
            12288,
            10240,
            8192,
            6144,
            4096,
            2048,
            0};

    /**
     * One thread runs the init task and then the render loop, so the two never overlap.
     */
    private ExecutorService executor;
    private AudioTrack audioTrack;
    private boolean debug = true;
    private int sampleRate = 8000;
    private int channelConfig = 4;
    /**
     * Applied by the render task to its own thread; -16 equals Android's urgent-audio priority,
     * higher than the default of 0.
     */
    private int threadPriority = -16;
    private RenderState state = RenderState.STOPPED;
    /**
     * Volatile because write and stop set it on caller threads while the render thread reads it.
     */
    private volatile boolean hasData = false;
    /**
     * Nothing in this class writes into it, so it keeps the zeros it was allocated with and plays
     * as silence once the repeat limit is reached.
     */
    private short[] pcmBuffer = new short[bufferSize / 5];
    /**
     * Payload length of the latest frame: remaining bytes minus the header, so position 0 and
     * limit 176 give 160.
     */
    private int frameSize;
    private byte[] buffer;

    /**
     * False means buffer holds a frame that has not been decoded yet; write clears it and the
     * render loop sets it.
     */
    private volatile boolean bufferWritten;

    /**
     * Busy loop that runs on the executor thread until state is STOPPED or an exception occurs.
     */
    private Runnable renderTask = new Runnable() {
        byte[] outBuffer = new byte[bufferSize << 1];
        short count;
        // Number of passes that repeat outBuffer after the last new frame before the loop switches
        // to pcmBuffer.
        short threshold = 4;

        @Override
        public void run() {

            android.os.Process.setThreadPriority(threadPriority);

            while (true) {
                try {

                    if (state == RenderState.STOPPED) {
                        break;
                    }

                    // Until write has delivered a frame, the loop spins without touching the
                    // track.
                    if (hasData && buffer != null) {

                        // No new frame since the last decode: count counts these repeat passes and
                        // is reset to 0 whenever a fresh frame is decoded.
                        if (bufferWritten) {
                            if (count < threshold) {
                                audioTrack.write(outBuffer, DEFAULT_BUFFER_SIZE, outBuffer.length);
                                count++;
                            } else {
                                audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
                            }

                        } else {
                            // Holds the same lock as write's copy, so decoding never reads a
                            // half-copied frame; bufferWritten is set inside the lock so a frame
                            // that arrives right afterwards is not marked as consumed.
                            synchronized (G711AudioRenderer.this) {
                                // Keeps the returned array, because decodeG711 allocates a new one
                                // whenever the frame length changes.
                                outBuffer = decodeG711(buffer, outBuffer);
                                bufferWritten = true;
                            }
                            // Done outside the lock, so a blocking track write does not stop write
                            // from storing the next frame.
                            audioTrack.write(outBuffer, 0, outBuffer.length);
                            count = 0;
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including the track being released by stop on another thread,
                    // ends the loop and marks the renderer stopped.
                    state = RenderState.STOPPED;
                    break;
                }
            }
        }
    };

    private static void generateSineWave(short[] buffer) {
        float inc = 6.2831855F / buffer.length;
        float angle = 0.0F;

        int i;
        for (i = 0; i < buffer.length; ++i) {
            buffer[i] = (short) ((int) ((float) Math.sin(angle) * 32767.0F));
            angle += inc;
        }

    }

    /**
     * Produces two output bytes per input byte and reuses pcmOut only when its length is exactly
     * twice the input length; otherwise it allocates a new array, so callers must use the return
     * value (160 input bytes give 320 output bytes).
     */
    public static byte[] decodeG711(byte[] pcmIn, byte[] pcmOut) {
        int bufLen = pcmIn.length;

        if (bufLen == -1) {
            return null;
        } else {

            int pcmLen = pcmOut.length;
            if (pcmLen != bufLen << 1) {
                pcmOut = new byte[bufLen << 1];
            }

            int index = 0;

            for (int i = 0; i < bufLen; ++i) {
                // Masking turns a signed byte such as -1 into index 255.
                int sample = ulawTable[pcmIn[i] & 255];
                pcmOut[index++] = (byte) (sample >> 8 & 255);
                pcmOut[index++] = (byte) (sample & 255);
            }

            return pcmOut;
        }
    }

    /**
     * Runs on the executor thread; the AudioTrack arguments are voice-call stream, mono output,
     * 16-bit PCM and streaming mode.
     */
    @TargetApi(16)
    private void initAudioTrack() {

        // Returns early when stop ran between scheduling this task and running it.
        if (state == RenderState.STOPPED) {
            return;
        }

        // The track's internal buffer is the platform minimum for this sample rate, mono and
        // 16-bit.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, 4, 2);
        // Gives the render loop a non-null buffer before write has resized it.
        buffer = new byte[bufferSize];
        audioTrack = new AudioTrack(0, sampleRate, 4, 2, minBufferSize, 1);
        markPrepared();
    }

    private void markPrepared() {
        if (state != RenderState.STOPPED) {
            state = RenderState.PREPARED;
            startPlayback();
        }
    }

    /**
     * Runs on the executor thread through markPrepared; play is called only when the track reports
     * play state 1, which means stopped.
     */
    private void startPlayback() {
        try {
            if (state != RenderState.STOPPED) {
                state = RenderState.PLAYING;
                if (audioTrack != null && audioTrack.getPlayState() == 1) {
                    audioTrack.play();
                }

                if (executor != null) {
                    // Queued behind the task that is currently running on the single-thread
                    // executor, so the loop starts after initialization returns.
                    executor.execute(renderTask);
                }

            }
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "Could not start G711 audio rendering. Closing audio renderer ", e);
            }

            // Any failure here tears the session down.
            stop();
        }
    }


    @Override
    public void start() {

        // Releases any earlier track and executor; because stop leaves state STOPPED, the check
        // below passes and a fresh executor is created.
        stop();



        try {
            if (state != RenderState.PREPARED && state != RenderState.PLAYING) {
                executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the worker thread just before initAudioTrack, which would
                        // otherwise return at its STOPPED check.
                        state = RenderState.INIT;
                        initAudioTrack();
                    }
                });

            }
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "Could not start audio renderer: ", e);
            }
        }


    }

    @Override
    public void setSampleRate(int rate) {
        // Read only when initAudioTrack builds a track, so it takes effect at the next start.
        this.sampleRate = rate;
    }

    @Override
    public void write(ByteBuffer audioFrame) {
        // Frames are dropped unless playback is running with a live track and executor.
        if (this.state == RenderState.PLAYING && this.audioTrack != null && this.executor != null && !this.executor.isShutdown()) {
            this.frameSize = audioFrame.limit() - audioFrame.position() - 16;
            // A change in payload size also changes the static bufferSize seen by every instance.
            if (this.frameSize != bufferSize) {
                bufferSize = this.frameSize;
                this.buffer = new byte[bufferSize];
            }

            synchronized (this) {
                // Reads from the backing array, offset by position plus the header, so audioFrame
                // must be array-backed or array() throws.
                System.arraycopy(audioFrame.array(), audioFrame.position() + 16, this.buffer, 0, this.frameSize);
                this.hasData = true;
                // Clearing bufferWritten tells the render loop to decode this frame on its next
                // pass.
                this.bufferWritten = false;
            }
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void stop() {
        // Set first so the render loop exits on its next check.
        state = RenderState.STOPPED;

        buffer = null;
        hasData = false;

        try {
            if ((state == RenderState.PREPARED || state == RenderState.PLAYING || state == RenderState.STOPPED) && audioTrack != null) {
                // Pause and flush discard queued audio before release frees the track.
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }

            if (executor != null) {
                // shutdownNow interrupts the render thread as well as dropping queued tasks.
                executor.shutdownNow();
                executor = null;
            }
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "Could not close audio renderer properly: " + e);
            }
        }

    }

    /**
     * start moves through INIT, PREPARED and PLAYING, and stop returns to STOPPED.
     */
    enum RenderState {
        STOPPED,
        INIT,
        PREPARED,
        STARTED,
        PLAYING
    }

    public void setChannelConfig(int cfg) {
        this.channelConfig = cfg;
    }
}
