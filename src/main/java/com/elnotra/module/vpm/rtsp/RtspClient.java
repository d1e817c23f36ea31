/*
 * Plays an RTSP stream by driving the RTSP handshake over one TCP socket and feeding an H.264
 * video renderer and a G.711 audio renderer. start() clears all session state and opens a
 * single-thread executor, which parses the URI, connects, and then chains DESCRIBE, SDP scanning,
 * one SETUP per track and PLAY, all on that one thread. Once the socket opens, a Timer posts
 * OPTIONS requests to the same executor every 54 seconds. The state field, cseq, the track ids and
 * the socket streams are shared by the caller thread, the executor and the timer. resetState
 * clears these fields, and stop() leaves the client CLOSED so later requests are dropped.
 * configure() must follow setVideoRenderer(), because it writes the frame rate and the SPS/PPS
 * into the MediaFormat that setVideoRenderer() creates.
 */
package com.elnotra.module.vpm.rtsp;

import android.media.MediaFormat;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.elnotra.module.vpm.audio2.G711AudioRenderer;
import com.elnotra.module.vpm.video.VideoSizeListener;
import com.elnotra.module.vpm.mediaplayer.video.h264.H264VideoRenderer;
import com.elnotra.module.vpm.renderer.VideoRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RtspClient extends MediaStream {
	
	 private static final String TAG = "com.elnotra.module.vpm.d.b";
	 
	    private static final String RTSP_VERSION = "RTSP/1.0";
	    /**
	     * Every SETUP asks the server to send RTP to this port and RTCP to the next one, so the
	     * Transport header carries client_port=9000-9001.
	     */
	    private static final int CLIENT_RTP_PORT = 9000;
	    private static final int DEFAULT_RTSP_PORT = 554;
	    /**
	     * Used with DEFAULT_HEIGHT when setVideoRenderer is called without a size, giving a
	     * 640x480 AVC format.
	     */
	    private static final int DEFAULT_WIDTH = 640;
	    /**
	     * Marker searched for in the audio_format value; the encoding name, sample rate and
	     * channel count are read from that point on.
	     */
	    private static final String PCM_FORMAT = "PCM";
	   
	    private static final String DESCRIBE_CMD = "DESCRIBE";
	    private static final String OPTIONS_CMD = "OPTIONS";
	    private static final String SETUP_CMD = "SETUP";
	    private static final String PLAY_CMD = "PLAY";
	    private static final String PAUSE_CMD = "PAUSE";
	    private static final String TEARDOWN_CMD = "TEARDOWN";
	    /**
	     * Used by start() to accept a URI, by connect() to strip the scheme, and by every request
	     * to rebuild the absolute URL.
	     */
	    private static String RTSP_PREFIX = "rtsp://";

	    public static final String ATTR_PTIME = "a=ptime";
	    public static final String ATTR_RTPMAP = "a=rtpmap";
	    public static final String ATTR_FMTP = "a=fmtp";
	    /**
	     * SDP attribute that names a track's control suffix; readResponseCode scans forward from
	     * each m= line to the next line that contains it.
	     */
	    public static final String ATTR_CONTROL = "a=control";
	    public static final String ATTR_FRAMERATE = "a=framerate";
	  
	    public static final int DEFAULT_HEIGHT = 480;

	    /**
	     * Null until setVideoRenderer runs; setFrameRate and parseParameterSets write into it, so
	     * configure depends on that order.
	     */
	    private MediaFormat mediaFormat;

	    /**
	     * RTSP, like HTTP, ends each header line with CRLF and ends the header block with an empty
	     * line.
	     */
	    private final String LINE_END = "\r\n";

	    /**
	     * The first keep-alive OPTIONS goes out 10 s after the socket opens, then one every 54 s
	     * at a fixed rate.
	     */
	    private final int TIMER_DELAY_MS = 10000;
	    private final int TIMER_PERIOD_MS = 54000;

	    protected String host;
	    protected int port;

	    protected String path;

	    private String audioTrackId;
	    private String videoTrackId;
	    private String sessionId;

	    private String videoTransport;
	    private String audioTransport;

	    /**
	     * Reset to 0 by resetState, and incremented before each request is written, so the first
	     * DESCRIBE carries CSeq 1.
	     */
	    private int cseq;

	    /**
	     * The setup loop runs until video is done, and until audio is done too when hasAudioTrack
	     * is set.
	     */
	    private boolean videoSetupDone = false; 
	    private boolean audioSetupDone = false;
	    private int setupCount = 0;
	    
	    /**
	     * Set only when the DESCRIBE reply contains an m=audio line; without it, setup waits for
	     * the video track alone.
	     */
	    private boolean hasAudioTrack;
	    private OutputStream outputStream;
	    private InputStream inputStream;

	    private Socket socket;

	    private Timer keepAliveTimer;
	    /**
	     * -1 means no payload type was read from the matching m= line.
	     */
	    private int audioPayloadType = -1;
	    private int videoPayloadType = -1;
	    private KeepAliveTask keepAliveTask;

	    private ExecutorService executor;

	    /**
	     * Together with useTrackIdUrls, this picks the SETUP URL suffix: trackID= when both are
	     * off/on as false/true, track= when both are true, and stream= when useTrackIdUrls is
	     * false. The most recent a=control line parsed sets both.
	     */
	    private boolean useTrackKeyword = false;
		boolean useTrackIdUrls = true; //False when the SETUP url uses the "stream=" form.

	     /**
	      * NONE after a reset, INIT once start() or openSocket runs, PLAYING after a 200 reply to
	      * PLAY, and CLOSED after stop(), which makes sendRequest and readResponseCode return
	      * without any I/O.
	      */
	     protected PlaybackState state = PlaybackState.NONE;

	    enum PlaybackState {
	        NONE, INIT, PLAYING, CLOSED
	    }

	    /**
	     * Posts the request onto the single session thread, so it runs after any queued work such
	     * as an unfinished connect chain. It does nothing once resetState has shut the executor
	     * down and set it to null.
	     */
	    private void sendCommand(RtspMethod method) {
	        if (executor == null || executor.isShutdown()) {
	            return;
	        }

	        switch (method) {
	            case OPTIONS: {
	                executor.execute(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            options();
	                        } catch (IOException e) {
	                            if (loggingEnabled) {
	                                Log.w(TAG, "Error while sending OPTIONS command ", e);
	                            }
	                        }
	                    }
	                });
	                return;
	            }

	            // No return follows SETUP or PLAY, so a SETUP also queues PLAY and then PAUSE, and
	            // a PLAY also queues PAUSE, each as its own task.
	            case SETUP: {
	                executor.execute(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            setup();
	                        } catch (IOException | InterruptedException e) {
	                            if (loggingEnabled) {
	                                Log.w(TAG, "Error while sending SETUP command ", e);
	                            }
	                        }
                    }
	                });
	                // falls through
	            }

	            case PLAY: {
	                executor.execute(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            play();
	                        } catch (IOException e) {
	                            if (loggingEnabled) {
	                                Log.w(TAG, "Error while sending PLAY command ", e);
	                            }
	                        }
	                    }
	                });
	                // falls through
	            }

	            case PAUSE: {
	                executor.execute(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            pause();
	                        } catch (IOException e) {
	                            if (loggingEnabled) {
	                                Log.w(TAG, "Error while sending PAUSE command ", e);
	                            }
	                        }
	                    }
	                });
	                return;
	            }

	            case TEARDOWN: {
	                executor.execute(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            teardown();
	                        } catch (IOException e) {
	                            if (loggingEnabled) {
	                                Log.w(TAG, "Error while sending TEARDOWN command ", e);
	                            }
	                        }
                    }
	                });
	                return;
	            }

	            case DESCRIBE: {
	                executor.execute(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            describe();
	                        } catch (IOException | InterruptedException e) {
	                            if (loggingEnabled) {
	                                Log.w(TAG, "Error while sending DESCRIBE command ", e);
	                            }
	                        }
                    }
	                });
	                return;
	            }

	            default:
	                return;

	        }
	    }

	    /**
	     * Requests that sendCommand can post to the executor; the DESCRIBE and SETUP tasks also
	     * catch InterruptedException because those chains sleep or block.
	     */
	    enum RtspMethod {
	        DESCRIBE,
	        OPTIONS,
	        SETUP,
	        PLAY,
	        PAUSE,
	        TEARDOWN
	    }

	    /**
	     * Replaces any previous audio sink with a new G711AudioRenderer, stopping the old one
	     * first. Any parse error is logged and leaves the new sink at its defaults.
	     */
	    private void parseAudioFormat(String value) {
	        releaseAudioSink();
	        audioSink = new G711AudioRenderer();
	        try {
	            if (value.contains(PCM_FORMAT)) {
	                int begin = value.indexOf(PCM_FORMAT);
	                // Requires the marker after position 0. After collapsing repeated slashes, "x
	                // PCMU//8000/1" yields the tokens PCMU, 8000 and 1, so the sample rate becomes
	                // 8000.
	                if (begin > 0) {
	                    value = value.substring(begin).replaceAll("(//+)", "/");
	                    StringTokenizer tokenizer = new StringTokenizer(value, "/");
	                    tokenizer.nextToken();
	                    int sampleRate = Integer.valueOf(tokenizer.nextToken());
	                    audioSink.setSampleRate(sampleRate);
	                    int channels = Integer.valueOf(tokenizer.nextToken());
	                    ((G711AudioRenderer) audioSink).setChannelConfig(4);
	                }
	            }
	        } catch (Exception e) {
	            if (loggingEnabled) {
	                Log.w(TAG, "Could not handle audio format: ", e);
	            }
	        }
	    }

	    /**
	     * The rate is parsed as a float and truncated, so "29.97" stores 29. Any exception, such
	     * as a null value or a null mediaFormat, is swallowed and leaves the format unchanged.
	     */
	    private void setFrameRate(String value) {
	        try {
	            float frameRate = Float.valueOf(value);
	            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) frameRate);
	        } catch (Exception e) {

	        }
	    }

	    /**
	     * Callers pass true when running on the main looper, so the socket write goes to a new
	     * thread; Android rejects network I/O on the main thread.
	     */
	    private void sendTeardown(boolean useThread) {
	        if (useThread) {
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                        teardown();
	                    } catch (IOException e) {
	                        if (loggingEnabled) {
	                            Log.w(TAG, "Could not send teardown command: ", e);
	                        }
	                    }
                }
	            }).start();
	        } else {
	            try {
	                teardown();
	            } catch (IOException e) {
	                if (loggingEnabled) {
	                    Log.w(TAG, "Could not send teardown command: ", e);
	                }
	            }
	        }
	    }

	    /**
	     * Reads the sprop-parameter-sets fmtp value, splits it at the first comma into the SPS and
	     * PPS, Base64-decodes both, and prefixes each with the 00 00 00 01 start code. It stores
	     * them as csd-0 and csd-1, the codec-specific data keys that MediaCodec reads for H.264.
	     * Nothing is set when there is no match, when the comma is missing, or when the comma is
	     * at index 0.
	     */
	    private void parseParameterSets(String parameterSetString) {
	        Pattern pattern = Pattern.compile("sprop-parameter-sets=(.+)", Pattern.CASE_INSENSITIVE);
	        Matcher matcher = pattern.matcher(parameterSetString);
	        byte[] startSequence = {0, 0, 0, 1};
	        byte[] SPS;  //Sequence parameter set.
	        byte[] PPS; //Picture parameter set.

	        if (matcher.find()) {
	            String parameters = matcher.group(1);
	            if (parameters != null) {
	                int ppsStart = parameters.indexOf(",");
	                if (ppsStart > 0) {
	                    String sps = parameters.substring(0, ppsStart);
	                    String pps = parameters.substring(ppsStart + 1);
	                    SPS = Base64.decode(sps.getBytes(), Base64.NO_WRAP);
	                    PPS = Base64.decode(pps.getBytes(), Base64.NO_WRAP);
	                    if (SPS != null && PPS != null) {
	                        byte[] streamParam1 = new byte[SPS.length + startSequence.length];
	                        byte[] streamParam2 = new byte[PPS.length + startSequence.length];

	                        System.arraycopy(startSequence, 0, streamParam1, 0, startSequence.length);
	                        System.arraycopy(SPS, 0, streamParam1, startSequence.length, SPS.length);

	                        System.arraycopy(startSequence, 0, streamParam2, 0, startSequence.length);
	                        System.arraycopy(PPS, 0, streamParam2, startSequence.length, PPS.length);

	                        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(streamParam1));
	                        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(streamParam2));
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * Each call creates a new single-thread executor, which then serves both the connect chain
	     * and later keep-alive requests. Any failure on that chain is logged and undoes the
	     * session through resetState.
	     */
	    private void startSession(final String uri) {
	        executor = Executors.newSingleThreadExecutor();
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                try {

	                    connect(uri);
	                } catch (IOException | IllegalArgumentException | InterruptedException e) {
	                    if (loggingEnabled) {
	                        Log.w(TAG, "Could not start RTSP thread: ", e);
	                    }
	                    resetState();
	                }
            }
	        });
	    }

	    private void connect(String uri) throws IOException, InterruptedException {
	    
	        int protocolIndex = uri.indexOf(RTSP_PREFIX);
	        String address = uri.substring(protocolIndex + RTSP_PREFIX.length());
	        int index = address.indexOf("/");
	        String IPAndPort = "";
	        if (index != -1) {
	            IPAndPort = address.substring(0, index);
	        }

	        int portIndex = IPAndPort.indexOf(':');

	        if (portIndex != -1) {
	            host = IPAndPort.substring(0, portIndex);
	            try {
	                port = Integer.parseInt(IPAndPort.substring(IPAndPort.indexOf(':') + 1));
	            } catch (NumberFormatException e) {
	                throw new IllegalArgumentException("Error: Port number is not a number");
	            }
	        } else {
	            host = IPAndPort;
	            port = DEFAULT_RTSP_PORT;
	        }

	        int pathIndex = index+1;
	        if(pathIndex > address.length()) {
	            path = null;
	        }
	        else {
	            path = address.substring(pathIndex);
	        }

	        // The whole handshake runs from here on the session thread: openSocket, then describe,
	        // then setup, then play.
	        openSocket();
	        describe();
	    }

	    private void sendRequest(String command) throws IOException {
	        if (state == PlaybackState.CLOSED) {
	            return;
	        }
	        ++cseq;
	        StringBuilder request = new StringBuilder(command).append(" ").append(RTSP_PREFIX)     .append(host).append(":").append(port).append("/");

	        if (!TextUtils.isEmpty(path)) {
	            request.append(path);
	        }
	        request.append(" ").append(RTSP_VERSION).append(" ").append(LINE_END)
	               .append("CSeq: ").append(cseq).append(LINE_END);

	        if (!TextUtils.isEmpty(sessionId)) {
	            request.append("Session: ").append(sessionId).append(LINE_END);
	        }
	        request.append(LINE_END);
	        outputStream.write(request.toString().getBytes("UTF-8"));
	        outputStream.flush();

	    }

	    /**
	     * Returns the second token when splitting on whitespace, ';' and ':'. For example,
	     * "a=control:trackID=1" yields "trackID=1".
	     */
	    private String extractValue(String attribute) {
	        StringTokenizer tokenizer = new StringTokenizer(attribute, " \t\n\r\f;:");
	        tokenizer.nextToken();
	        return tokenizer.nextToken();
	    }

	    private void releaseAudioSink() {
	        if (audioSink != null) {
	            audioSink.stop();
	        }
	    }

	    /**
	     * The size listener is cleared before stopping, so the stopped renderer reports no more
	     * size changes.
	     */
	    private void releaseVideoRenderer() {
	        if (videoSink != null) {
	            videoSink.setSizeListener(null);
	            videoSink.stop();
	        }
	    }

	    /**
	     * The network resources are torn down only when a session was started. The session fields
	     * are cleared on every call, including uri, which is why start() copies uri beforehand.
	     */
	    private void resetState() {

	        if (state != PlaybackState.NONE) {
	            // The teardown is sent before closeSocket. On the main looper it runs on a new
	            // thread, so it may not finish before the socket closes.
	            sendTeardown(Looper.getMainLooper() == Looper.myLooper());
	            closeSocket();

	            cancelKeepAlive();

	            // shutdownNow interrupts the session thread, which ends a sleeping setup loop
	            // through InterruptedException.
	            shutdownExecutor();
	        }

	        state = PlaybackState.NONE;
	        host = null;
	        port = 0;
	        path = null;
	        audioSetupDone = false;
	        videoSetupDone = false;
	        cseq = 0;
	        audioTrackId = null;
	        videoTrackId = null;
	        audioPayloadType = -1;
	        videoPayloadType = -1;
	        sessionId = null;
	        setupCount = 0;
	        hasAudioTrack = false;
	        uri = null;
	    }

	    /**
	     * Each of these three release helpers nulls its field afterwards, so repeated resets do
	     * nothing further.
	     */
	    private void closeSocket() {
	        try {
	            if (socket != null) {
	                socket.close();
	                socket = null;
	            }
	        } catch (IOException e) {
	            if (loggingEnabled) {
	                Log.w(TAG, "Could not close Rtsp socket", e);
	            }
	        }
	    }
	    private void cancelKeepAlive() {
	        if (keepAliveTimer != null) {
	            keepAliveTimer.cancel();
	            keepAliveTimer = null;
	        }
	    }

	    private void shutdownExecutor() {
	        if (executor != null) {
	            executor.shutdownNow();
	            executor = null;
	        }
	    }

	    /**
	     * Resolves the host and opens a blocking TCP connection. Each failure is logged and
	     * rethrown, so startSession's catch resets the client. Only after both streams are
	     * available does the state become INIT and the keep-alive timer start.
	     */
	    private void openSocket() throws IOException {
	        try {
	            InetAddress dest = InetAddress.getByName(host);
	            socket = new Socket(dest, port);
	        } catch (UnknownHostException e) {
	            if (loggingEnabled) {
	                Log.w(TAG, "Could not find host", e);
	            }
	            throw e;
	        } catch (IOException e) {
	            if (loggingEnabled) {
	                Log.w(TAG, "Could not establish socket", e);
	            }
	            throw e;
	        }

	        try {
	            inputStream = socket.getInputStream();
	        } catch (IOException e) {
	            if (loggingEnabled) {
	                Log.w(TAG, "Could not create buffer to read from server: ", e);
	            }
	            throw e;
	        }

	        try {
	            outputStream = socket.getOutputStream();
	        } catch (IOException e) {
	            if (loggingEnabled) {
	                Log.w(TAG, "Could not create buffer to write to server: ", e);
	            }
	            throw e;
	        }

	        state = PlaybackState.INIT;
	        keepAliveTimer = new Timer();
	        keepAliveTask = new KeepAliveTask();
	        keepAliveTimer.scheduleAtFixedRate(keepAliveTask, TIMER_DELAY_MS, TIMER_PERIOD_MS);
	    }

	    /**
	     *Send a TEARDOWN command.
	     *
	     * @throws IOException
	     */
	    private void teardown() throws IOException {
	        sendRequest(TEARDOWN_CMD);
	    }

	    /**
	     * Send a DESCRIBE command.
	     *
	     * @throws IOException
	     * @throws InterruptedException
	     */
	    private void describe() throws IOException, InterruptedException {
	        sendRequest(DESCRIBE_CMD);
	        if (readResponseCode() != HttpURLConnection.HTTP_OK) {
	            Log.w(TAG, "Invalid Server Response");
	            return;
	        }
	        // SETUP runs only after a 200 reply, whose body readResponseCode has already scanned
	        // for the track ids and transports.
	        setup();
	    }

	    /**
	     * Send an OPTIONS command.
	     *
	     * @throws IOException
	     */
	    private void options() throws IOException {
	        sendRequest(OPTIONS_CMD);
	    }

	    /**
	     * Send a PLAY command.
	     * 
	     *
	     * @throws IOException
	     */
	    private void play() throws IOException {
	        sendRequest(PLAY_CMD);
	        if (readResponseCode() != HttpURLConnection.HTTP_OK) {
	            Log.w(TAG, "Invalid Server Response");
	            return;
	        }
	        // A non-200 reply leaves the state unchanged; the failure is only logged.
	        state = PlaybackState.PLAYING;
	    }

	    /**
	     * Send a PAUSE command.
	     *
	     * @throws IOException
	     */
	    private void pause() throws IOException {
	        sendRequest(PAUSE_CMD);
	    }

	    /**
	     * Writes one SETUP per loop pass, video first and then audio when hasAudioTrack is set,
	     * sleeping 20 ms between passes. It does not read any replies, and it then calls play().
	     */
	    private void setup() throws IOException, InterruptedException {
	        // If no video track id was parsed, neither branch can run, so the loop only sleeps
	        // until the thread is interrupted.
	        while (!videoSetupDone || (!audioSetupDone && hasAudioTrack) ) {
	            StringBuilder command = new StringBuilder(SETUP_CMD);
	            ++cseq;

	            if(!TextUtils.isEmpty(videoTrackId) && !videoSetupDone) {
	                if(useTrackIdUrls) { //If using track id's, build url's appropriately.
	                    if(path != null) {
	                        if(!useTrackKeyword) {
	                            command.append(" rtsp://").append(host).append(":").append(port).append("/").append(path).append("/trackID=").append(videoTrackId).append(" ")                       .append(RTSP_VERSION).append(LINE_END);
	                        }else {
	                            command.append(" rtsp://").append(host).append(":").append(port).append("/").append(path).append("/track=").append(videoTrackId).append(" ")                       .append(RTSP_VERSION).append(LINE_END);
	                        }
	                    }
	                    else {
	                        if(!useTrackKeyword) {
	                            command.append(" rtsp://").append(host).append(":").append(port)   .append("/trackID=").append(videoTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                        }
	                        else {
	                            command.append(" rtsp://").append(host).append(":").append(port)   .append("/track=").append(videoTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                        }
	                    }


	                }
	                else {  //Otherwise the url uses the "stream=" form.
	                    if(path != null) {
	                        command.append(" ").append(RTSP_PREFIX).append(host).append(":").append(port).append("/").append(path).append("/stream=");
	                    }
	                    else {
	                        command.append(" ").append(RTSP_PREFIX).append(host).append(":").append(port).append("/stream=");
	                    }

	                    command.append(videoTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                }
	                command.append("CSeq: " + cseq + LINE_END);

	                if(sessionId != null) {
	                    command.append("Session: " + sessionId + LINE_END);
	                }
	                // videoTransport is the profile token from the m=video line, for example
	                // RTP/AVP, so the header reads "RTP/AVP;unicast;client_port=9000-9001".
	                command.append("Transport: " + videoTransport + ";unicast;client_port=" + CLIENT_RTP_PORT + "-" + (CLIENT_RTP_PORT+ 1) + LINE_END + LINE_END);

	                outputStream.write(command.toString().getBytes());
	                outputStream.flush();
	                --setupCount;

	                videoSetupDone = true;
	            }
	            else if(!TextUtils.isEmpty(audioTrackId) && !audioSetupDone && hasAudioTrack) {

	                // Mirrors the video branch using audioTrackId and audioTransport; this branch
	                // is reached only on a pass after video is done or when no video id was
	                // parsed.
	                if(useTrackIdUrls) { //If using track id's, build url's appropriately.
	                    if(path != null) {
	                        if(!useTrackKeyword) {
	                            command.append(" rtsp://").append(host).append(":").append(port).append("/").append(path).append("/trackID=").append(audioTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                        }else {
	                            command.append(" rtsp://").append(host).append(":").append(port).append("/").append(path).append("/track=").append(audioTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                        }
	                    }
	                    else {
	                        if(!useTrackKeyword) {
	                            command.append(" rtsp://").append(host).append(":").append(port).append("/trackID=").append(audioTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                        }
	                        else {
	                            command.append(" rtsp://").append(host).append(":").append(port)   .append("/track=").append(audioTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                        }
	                    }


	                }
	                else {  //Otherwise the url uses the "stream=" form.
	                    if(path != null) {
	                        command.append(" ").append(RTSP_PREFIX).append(host).append(":").append(port).append("/").append(path).append("/stream=");
	                    }
	                    else {
	                        command.append(" ").append(RTSP_PREFIX).append(host).append(":").append(port).append("/stream=");
	                    }

	                    command.append(audioTrackId).append(" ").append(RTSP_VERSION).append(LINE_END);
	                }
	                command.append("CSeq: " + cseq + LINE_END);

	                if(sessionId != null) {
	                    command.append("Session: " + sessionId + LINE_END);
	                }

	                command.append("Transport: " + audioTransport + ";unicast;client_port=" + CLIENT_RTP_PORT + "-" + (CLIENT_RTP_PORT+ 1) + LINE_END + LINE_END);

	                outputStream.write(command.toString().getBytes("UTF-8"));
	                outputStream.flush();

	                --setupCount;
	                audioSetupDone = true;

	            }
	            // The short pause paces back-to-back SETUP writes and makes the loop
	            // interruptible.
	            Thread.sleep(20);

	        }
	        play();
	    }

	    /**
	     * One 1024-byte buffer is reused for every reply, so a reply is read in at most one
	     * 1024-byte chunk.
	     */
	    private byte[] readBuffer = new byte[1024];

	    /**
	     * Returns the status code from the first reply line. On a 200 reply, it also scans the
	     * body for the first m=audio and first m=video sections and records each one's transport,
	     * payload type and control id. It returns 0 when CLOSED, and it returns the code parsed so
	     * far, often 0, after any exception.
	     */
	    private int readResponseCode() {
	        if (state == PlaybackState.CLOSED) {
	            return 0;
	        }

	        int statusCode = 0;
	        String response;

	        try {
	            // A single read call, so only the bytes already available are parsed and any later
	            // part of the reply stays in the stream.
	            int read = inputStream.read(readBuffer, 0, readBuffer.length);

	            response = new String(readBuffer, 0, read, "UTF-8");
	            String[] contents = response.split(LINE_END);
	            // For "RTSP/1.0 200 OK", the tokens are RTSP/1.0 and 200, so the status code is
	            // 200.
	            StringTokenizer tokenizer = new StringTokenizer(contents[0], " \t\n\r\f");
	            tokenizer.nextToken();
	            statusCode = Integer.parseInt(tokenizer.nextToken());
	           
	            if (contents[0] == null) {
	                return -1;
	            }
	            if(statusCode != HttpURLConnection.HTTP_OK) {
	                return statusCode;
	            }

	            //If application makes it this far, server response is OK
	            int line = 1;
	            while(line < contents.length) {
	                if(contents[line] == null) {
	                    break;
	                }

	                StringTokenizer tokenizer_ = new StringTokenizer(contents[line], " \t\n\r\f;:");

	                while (tokenizer_.hasMoreTokens()) {
	                    String parse = tokenizer_.nextToken();

	                    // For "m=audio 0 RTP/AVP 8", the tokens after the marker are skipped (0),
	                    // then the transport (RTP/AVP), then the payload type (8). The empty-id
	                    // check means only the first audio section is used.
	                    if (parse.equals("m=audio") && TextUtils.isEmpty(audioTrackId)) {
	                        hasAudioTrack = true;
	                        tokenizer_.nextToken();
	                        audioTransport = new String(tokenizer_.nextToken());

	                        if (tokenizer_.hasMoreTokens()) {
	                            audioPayloadType = Integer.parseInt(tokenizer_.nextToken());
	                        }

	                        // Advances to the first later line that holds a=control, which is
	                        // taken as this track's control attribute.
	                        do {
	                            line++;
	                        } while(contents[line].indexOf(ATTR_CONTROL) == -1 && line < contents.length);

	                        // Only the character at the fixed offset is kept for the trackID and
	                        // stream forms: "trackID=1" gives "1" and "stream=0" gives "0". Any
	                        // other value is used whole with the stream-free form.
	                        if(contents[line].indexOf(ATTR_CONTROL) != -1) {
	                            String attValue = extractValue(contents[line]);
	                            if(attValue.indexOf("trackID") != -1) {
	                                audioTrackId = attValue.substring(8,9);
	                                useTrackIdUrls = true;
	                                useTrackKeyword = false;
	                            }
	                            else if(attValue.indexOf("track") != -1) {
	                                audioTrackId = attValue.substring(attValue.indexOf("track") + 5, attValue.length());
	                                useTrackIdUrls = true;
	                                useTrackKeyword = true;
	                            }
	                            else if(attValue.indexOf("stream") != -1) {
	                                audioTrackId = attValue.substring(7, 8);
	                                useTrackIdUrls = false;
	                            }

	                            //If a url keyword can not be found, just use the raw info instead.
	                            else {
	                                audioTrackId = attValue;
	                                useTrackIdUrls = false;
	                            }
	                        }
	                    }

	                    else if (parse.equals("m=video") && TextUtils.isEmpty(videoTrackId)) {
	                        // Same parsing as the audio section: for "m=video 0 RTP/AVP 96", the
	                        // transport is RTP/AVP and the payload type is 96.
	                        tokenizer_.nextToken();
	                        videoTransport = new String(tokenizer_.nextToken());

	                        if (tokenizer_.hasMoreTokens()) {
	                            videoPayloadType = Integer.parseInt(tokenizer_.nextToken());
	                        }

	                        do {
	                            line++;
	                        } while(contents[line].indexOf(ATTR_CONTROL) == -1 && line < contents.length);

	                        if(contents[line].indexOf(ATTR_CONTROL) != -1) {
	                            String attValue = extractValue(contents[line]);
	                            if(attValue.indexOf("trackID") != -1) {
	                                videoTrackId = attValue.substring(8, 9);
	                                useTrackIdUrls = true;
	                                useTrackKeyword = false;
	                            }
	                            else if(attValue.indexOf("track") != -1) {
	                                videoTrackId = attValue.substring(attValue.indexOf("track") + 5, attValue.length());
	                                useTrackIdUrls = true;
	                                useTrackKeyword = true;
	                            }
	                            else if(attValue.indexOf("stream") != -1) {
	                                videoTrackId = attValue.substring(7, 8);
	                                useTrackIdUrls = false;
	                            }

	                                //If a url keyword can not be found, just use the raw info instead.
	                            else {
	                                videoTrackId = attValue;
	                                useTrackIdUrls = false;
	                            }
	                        }

	
	                    }
	                }
	                line++;
	            }
            }

	        catch (Exception e) {
	            // Parse errors, such as a reply with fewer than two tokens on its first line, are
	            // only logged.
	            if(loggingEnabled)
	                Log.w(TAG, "Could not read in string from buffer: " + e);

	        }
	        

	        return statusCode;
	    }

	    /**
	     * Forwards the listener to the current video renderer; it has no effect if no renderer has
	     * been set yet.
	     */
	    @Override
	    public void setVideoSizeListener(VideoSizeListener sizeListener) {
	        if (videoSink != null) {
	            videoSink.setSizeListener(sizeListener);
	        }
	    }

	    @Override
	    public void setVideoRenderer(VideoRenderer videoRenderer) {
	        setVideoRenderer(videoRenderer, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	    }

	    /**
	     * Replaces the MediaFormat and the video sink. The sink decodes into a Surface wrapped
	     * around the renderer's SurfaceTexture, and configure later fills the format in.
	     */
	    @Override
	    public void setVideoRenderer(VideoRenderer videoRenderer, int width, int height) {
	        mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
	        videoSink = new H264VideoRenderer(mediaFormat, new Surface(videoRenderer.getSurfaceTexture()));
	    }

	    /**
	     * Keys read: video_framerate, video_fmtp and audio_format. The video sink is started only
	     * after the frame rate and SPS/PPS are written into its format, and an audio sink is made
	     * only for a non-empty audio_format.
	     */
	    @Override
	    public void configure(Properties parameters) {
	        if (parameters == null) {
	            return;
	        }

	        setFrameRate((String) parameters.get("video_framerate"));
	        this.parseParameterSets((String) parameters.get("video_fmtp"));
	        if (videoSink != null) {
	            videoSink.start();
	        }

	        String audio = (String) parameters.get("audio_format");
	        if (!TextUtils.isEmpty(audio)) {
	            this.parseAudioFormat(audio);
	        }
	    }

	 

	    @Override
	    public void start() {
	        if(TextUtils.isEmpty(this.uri) || !this.uri.contains(RTSP_PREFIX)) {
	            return;
	        }

	        String uri = new String(this.uri);

	        resetState();
	        this.uri = uri;
	        this.state = PlaybackState.INIT;
	        startSession(this.uri);
	    }

	    @Override
	    public void stop() {
	        resetState();
	        // CLOSED is set after the reset, so later sendRequest and readResponseCode calls,
	        // including queued keep-alives, do no I/O.
	        this.state = PlaybackState.CLOSED;

	        releaseVideoRenderer();
	        releaseAudioSink();
	    }

	    /**
	     * Both size getters return 0 until a video renderer exists.
	     */
	    @Override
	    public int getVideoWidth() {
	        if (videoSink != null) {
	            return videoSink.getWidth();
	        }
	        return 0;
	    }

	    @Override
	    public int getVideoHeight() {
	        if (videoSink != null) {
	            return videoSink.getHeight();
	        }
	        return 0;
	    }



	  
	    /**
	     * Returns a new String built from the host parsed by connect().
	     */
	    public String getHost(){
	        return new String(this.host);
	    }

	    public int getPort(){
	        return this.port;
	    }

	    /**
	     * Returns a copy of the parsed path, or null when none was set.
	     */
	    public String getPath(){
	        if(this.path != null)
	            return new String(this.path);

	        else
	            return null;
	    }

	    /**
	     * TimerTask that sends periodic OPTIONS commands to the server.
	     */
	    class KeepAliveTask extends TimerTask {
	        private KeepAliveTask() {
	        }

	        /**
	         * Each tick only posts OPTIONS onto the session executor; the server's reply is not
	         * read here.
	         */
	        @Override
	        public void run() {
	            sendCommand(RtspMethod.OPTIONS);
	        }

	    }

	

	
}
