/*
 * Plays a camera stream through a bridge connection, using either Android's MediaPlayer or an H264
 * RTSP client as the backend. onCreateView builds connectParams from the camera URL, token and
 * credentials. reportIfOffline starts a ConnectTask, which creates and starts a BridgeApplet with
 * this fragment as its callback. The bridge then calls back here: onConfig picks and sets up a
 * backend, onMessage hands over the stream URL, onPacket feeds RTSP data, and the size callbacks
 * report PLAYING and rescale the renderer. cancelTimeout tears everything down, stopping the
 * bridge and RTSP client on a single-thread executor that exists only between onAttach and
 * onDetach.
 */
package com.elnotra.module.vpm.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.elnotra.module.vpm.bridge.BridgeApplet;
import com.elnotra.module.vpm.bridge.BridgeSSLSocket;
import com.elnotra.module.vpm.bridge.StreamCallback;
import com.elnotra.module.vpm.video.VideoSizeListener;
import com.elnotra.module.vpm.renderer.BaseVideoRenderer;
import com.elnotra.module.vpm.renderer.VideoRenderer;
import com.elnotra.module.vpm.rtsp.MediaStream;
import com.elnotra.module.vpm.utils.DummyZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.normetro.network.Socket;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The fragment itself is the listener for the bridge, MediaPlayer, audio focus and video size
 * callbacks, so they all share the fields below.
 */
public class RtspVideoFragment extends BasePlayerFragment implements AudioManager.OnAudioFocusChangeListener, StreamCallback,
        VideoSizeListener, BasePlayerFragment.PlayerEventListener {
    private static final String TAG = "com.elnotra.module.vpm.ui.fragment.c";

    /**
     * Filled once in onCreateView and handed to each BridgeApplet that ConnectTask creates; holds
     * the url, session, credential, server and logging entries.
     */
    private HashMap<String, String> connectParams = new HashMap<>();

    private MediaPlayer mediaPlayer = null;
    /**
     * Set to true by setupMediaPlayer and to false by setupRtsp; startPlayback, onReady,
     * onSurfaceSizeChanged and cancelTimeout branch on it to pick the active backend.
     */
    private boolean useMediaPlayer;
    private MediaStream rtspClient;
    private AudioManager audioManager;

    private BridgeApplet connection;
    private ConnectTask connectTask;
    /**
     * Any renderer error is reported as ERROR_PLAYING; the listener is passed when the renderer is
     * created and again in registerViewListeners.
     */
    private VideoRenderer.ErrorListener videoViewListener = new VideoRenderer.ErrorListener() {
        @Override
        public void onError() {
            reportError(VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
        }
    };
    private AudioFocusHandler audioFocusHandler;
    @Nullable
    private ExecutorService executor;
    /**
     * Tracks the last submitted PlayerReleaseTask, so a new release is queued only after the
     * previous one has finished.
     */
    private Future<?> closeFuture;

    private VideoRenderer videoView;

    /**
     * Copies four playback options from bundle into the fragment arguments, which exist only if
     * setCameraArguments created them. Defaults are muted output, no texture view, and -1 receive
     * sizes, which make setupRtsp fall back to the renderer's own size.
     */
    public static RtspVideoFragment newInstance(Bundle bundle, String... args) {
        RtspVideoFragment fragment = new RtspVideoFragment();
        fragment.setCameraArguments(args);

        Bundle savedState = fragment.getArguments();
        if (savedState != null) {
            savedState.putBoolean("MuteAudioOutputOnStartPlayback", readBoolean("MuteAudioOutputOnStartPlayback", bundle, true));
            savedState.putBoolean("use_texture_view", readBoolean("use_texture_view", bundle, false));
            savedState.putInt("recv_width", bundle.getInt("recv_width", -1));
            savedState.putInt("recv_height", bundle.getInt("recv_height", -1));
        }
        return fragment;
    }

    /**
     * Creates a new H264 RTSP client, connects it to the renderer and size listener, and applies
     * the bridge properties. It then replaces the audio focus handler so that the current mute
     * state is applied to this client at once.
     */
    private void setupRtsp(Properties props) {
        useMediaPlayer = false;
        rtspClient = MediaStream.create(MediaStream.StreamType.RTSP_H264);
        rtspClient.setLoggingEnabled(debug);

        Bundle args = getArguments();
        // Explicit receive dimensions are used only when both are positive; a missing key reads as
        // 0 and the -1 default also fails the test.
        if (args != null && args.getInt("recv_width") > 0 && args.getInt("recv_height") > 0) {
            int recvWidth = args.getInt("recv_width");
            int recvHeight = args.getInt("recv_height");
            rtspClient.setVideoRenderer(videoView, recvWidth, recvHeight);
        } else {
            rtspClient.setVideoRenderer(videoView);
        }
        rtspClient.setVideoSizeListener(RtspVideoFragment.this);
        rtspClient.configure(props);

        audioFocusHandler = new IcPlayerFocusHandler(audioManager, rtspClient);
        audioFocusHandler.applyFocusChange(muteAudio, this);
        // Logging is switched on only after the first applyFocusChange above, so that first call
        // always runs with logging off.
        audioFocusHandler.loggingEnabled = debug;
    }

    /**
     * An empty URL, or any exception from either backend, ends in ERROR_PLAYING; the return skips
     * that error only on success. The RTSP path cancels the connect timeout right away, while the
     * MediaPlayer path leaves it running until onPrepared.
     */
    private void startPlayback(String streamUrl) {
        if (!TextUtils.isEmpty(streamUrl)) {
            try {
                if (!useMediaPlayer) {
                    handler.removeCallbacks(timeoutTask);
                    rtspClient.setUri(streamUrl);
                    rtspClient.start();
                } else {
                    // MediaPlayer accepts the stream type only before preparation, so it has to be
                    // set before prepareAsync.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    mediaPlayer.setDataSource(streamUrl);
                    mediaPlayer.prepareAsync();
                }
                return;
            } catch (Exception e) { /*ignore*/}
        }

        reportError(VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
    }

    /**
     * The check is case-insensitive and falls back to MPEG. For example "video/H264" gives H264,
     * while "mjpeg" or any other text gives MPEG and so selects the MediaPlayer path.
     */
    private VideoCodec detectVideoFormat(String format) {
        if (format.toLowerCase(Locale.ROOT).contains("h264")) {
            return VideoCodec.H264;
        }

        return VideoCodec.MPEG;
    }

    /**
     * Called from onStart on every start; the renderer is reset first so the newly attached
     * listeners see a fresh view.
     */
    private void registerViewListeners() {
        if (videoView != null) {
            videoView.reset();
            videoView.setErrorListener(videoViewListener);
            videoView.setAspectRatioListener(aspectRatioListener);
            videoView.setFrameListener(surfaceCallback);
        }
    }

    /**
     * Called during teardown in cancelTimeout; it detaches the listeners so a released player can
     * no longer reach this fragment through the view.
     */
    private void unregisterViewListeners() {
        if (videoView != null) {
            videoView.prepare();
            videoView.setFrameListener(null);
            videoView.setAspectRatioListener(null);
            videoView.setErrorListener(null);
        }
    }

    /**
     * Does nothing if a player already exists. Otherwise it creates one with this fragment as
     * every listener, switches audio focus handling to the MediaPlayer variant, and attaches the
     * player to the renderer.
     */
    private void setupMediaPlayer() {
        if (mediaPlayer != null) return;

        useMediaPlayer = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        audioFocusHandler = new MediaPlayerFocusHandler(audioManager, mediaPlayer);
        audioFocusHandler.applyFocusChange(muteAudio, this);
        audioFocusHandler.loggingEnabled = debug;
        attachMediaPlayerToView();
    }

    /**
     * reset and release run even when pause or stop rejects the current state. The field is then
     * set to null so setupMediaPlayer can build a new player later.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started yet; reset and release below still apply.
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops the client on the calling thread, unlike cancelTimeout, which moves the stop to the
     * executor.
     */
    private void releaseRtsp() {
        if (rtspClient != null) {
            rtspClient.stop();
            rtspClient = null;
        }
    }

    /**
     * Runs only while the app is resumed, and readies a MediaPlayer by resetting it or recreating
     * it. A call within SESSION_TIMEOUT_MS of the last onPrepared counts as a fast retry: the
     * first two give RECONNECTING, and exactly the third gives CONNECTION_FAIL. A call after a
     * longer gap sets the count back to 0.
     */
    @Override
    public void onReady() {
        if (!lifecycleFlags.isAppResumed()) return;

        if (useMediaPlayer && mediaPlayer != null) {
            mediaPlayer.reset();
        }

        if (useMediaPlayer && mediaPlayer == null) {
            setupMediaPlayer();
        }

        createdAt = System.currentTimeMillis();
        if ((createdAt - startedAt) < SESSION_TIMEOUT_MS) {
            if (++retryCount == 3) {
                reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
            } else {
                reportStatus(VideoPlayerInterfaces.StatusCode.RECONNECTING);
            }
        } else {
            retryCount = 0;
        }
    }

    /**
     * Size callback from the RTSP client; the first decoded size is taken as the sign that
     * playback has begun.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        reportStatus(VideoPlayerInterfaces.StatusCode.PLAYING);
        onSurfaceSizeChanged(width, height);
    }

    /**
     * Packets are dropped when no RTSP client exists, for example after cancelTimeout has handed
     * it off, or while the app is not resumed.
     */
    @Override
    public void onPacket(com.normetro.network.Socket connection, ByteBuffer packet, InetSocketAddress address) {
        if (rtspClient == null) return;
        if (lifecycleFlags.isAppResumed()) {
            rtspClient.dispatchPacket(packet);
        }
    }

    /**
     * Handles the stream URL from the bridge. A null or empty URL is thrown into the catch below,
     * so it is only logged and no error is reported. CONNECTED and BUFFERING are reported before
     * playback starts.
     */
    @Override
    public void onMessage(String streamUrl) {
        if (!lifecycleFlags.isAppResumed()) return;

        if (!lifecycleFlags.isSurfaceReady()) {
            reportError(VideoPlayerInterfaces.ErrorCode.SURFACE_NOT_READY);
            return;
        }

        try {
            if (streamUrl == null
                    || TextUtils.isEmpty(streamUrl)
                    || !lifecycleFlags.isAppResumed()) {
                throw new Exception("mMediaPlayer not found");
            }
            reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTED);
            reportStatus(VideoPlayerInterfaces.StatusCode.BUFFERING);
            startPlayback(streamUrl);
        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "Exception on loading video:", e);
            }
        }

    }

    /**
     * For H264, any existing RTSP client is stopped and replaced. Every other format goes to
     * setupMediaPlayer, which keeps an existing player.
     */
    @Override
    public void onConfig(Properties props) {
        String format = (String) props.get("video_format");
        switch (detectVideoFormat(format)) {
            case MPEG: {
                setupMediaPlayer();
                break;
            }
            case H264: {
                releaseRtsp();
                setupRtsp(props);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-applies muteAudio through whichever focus handler the active backend installed; before
     * any backend exists, the value is only stored by the base class.
     */
    @Override
    public void setMuteAudioOutput(boolean mute2) {
        super.setMuteAudioOutput(mute2);
        if (audioFocusHandler != null) {
            audioFocusHandler.applyFocusChange(muteAudio, this);
        }
    }

    /**
     * When no error has been reported, any running ConnectTask is cancelled and a new one is
     * started, so only the latest attempt can create a connection.
     */
    @Override
    protected void reportIfOffline() {
        super.reportIfOffline();
        if (errorReported) return;
        
        if (this.connectTask != null) {
            this.connectTask.cancel(true);
        }

        this.connectTask = new ConnectTask();
        this.connectTask.execute(new Void[0]);
    }

    /**
     * Uses the decoded video size from the active backend, not the width and height passed in. A
     * video wider than the zoom ratio is squeezed. For example, 1920x1080 gives 1.777 against a
     * ratio of 1.333, so the factor is 1.333/1.777 = 0.75 and the visible ratio is 1.333. A
     * 640x480 video keeps factor 1.
     */
    @Override
    protected void onSurfaceSizeChanged(int width, int height) {
        super.onSurfaceSizeChanged(width, height);

        int displayImageWidth;
        int displayImageHeight;
        if (useMediaPlayer) {
            if (mediaPlayer == null) return;
            displayImageWidth = mediaPlayer.getVideoWidth();
            displayImageHeight = mediaPlayer.getVideoHeight();
        } else {
            if (rtspClient == null) return;
            displayImageWidth = rtspClient.getVideoWidth();
            displayImageHeight = rtspClient.getVideoHeight();
        }

        if ((displayImageWidth != 0) && (displayImageHeight != 0)) {
            float imageRatio = ((float) displayImageWidth / (float) displayImageHeight);

            /* calculate the factor that will get displayImageRatio after transformation */
            float videoViewToImageRatioChangeFactor = 1;
            float videoViewVisibleRatio = imageRatio;
            if (imageRatio > zoomMath.getRatio()) {
                videoViewToImageRatioChangeFactor = (zoomMath.getRatio() / imageRatio);
                videoViewVisibleRatio = zoomMath.getRatio();
            }

            videoView.setImageRatio(videoViewVisibleRatio, videoViewToImageRatioChangeFactor);

            // Heights of 720 and above count as HD, so 1280x720 qualifies and 854x480 does not.
            zoomMath.setHDVideo(displayImageHeight >= 720);
        }
    }

    /**
     * Only checks the session deadline; it does not start playback.
     */
    @Override
    public void onStreamUrl(String url) {
        if (!lifecycleFlags.isAppResumed()) return;

        if (System.currentTimeMillis() > deadline) {
            reportError(VideoPlayerInterfaces.ErrorCode.USER_SESSION_TIMEOUT);
        }
    }

    /**
     * Changes only MediaPlayer volume, setting both channels to 0 or 1; the RTSP client is not
     * touched. It holds the same fragment lock as cancelTimeout and ConnectTask.
     */
    public synchronized void setMuted(boolean mute) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    /**
     * Cancels the connect task, then hands the connection and RTSP client to the executor so their
     * stop calls run off this thread. Nulling the fields makes later onPacket calls no-ops. If the
     * executor is gone or an earlier release is still running, the fields are left as they are.
     * The view listeners and MediaPlayer are released right here.
     */
    @Override
    protected synchronized void cancelTimeout() {
        super.cancelTimeout();
        try {
            if (connectTask != null) {
                connectTask.cancel(true);
                connectTask = null;
            }

            // Release the connection and the RTSP client on a background thread
            if (executor != null && (closeFuture == null || closeFuture.isDone())) {
                closeFuture = executor.submit(new PlayerReleaseTask(connection, rtspClient));
                connection = null;
                rtspClient = null;
            } else {
                Log.w(TAG, "stop() called after fragment detached");
            }

            unregisterViewListeners();

            if (useMediaPlayer) {
                releaseMediaPlayer();
            }
        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "Exception on closing video:", e);
            }
        }
    }

    /**
     * Bridge error text containing "401" maps to UNAUTHORIZED; any other text maps to
     * CONNECTION_FAIL.
     */
    @Override
    public  void onError(String args) {
        if (debug) {
            new StringBuilder("ErrorCallback() ").append(args).append(" mIsAppResumed=").append(lifecycleFlags.isAppResumed());
        }
        reportError(args.contains("401") ? VideoPlayerInterfaces.ErrorCode.UNAUTHORIZED
                        : VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
    }

    /**
     * When the renderer was not created in onViewCreated, the player cannot be attached and
     * SURFACE_NOT_READY is reported.
     */
    @VisibleForTesting
    protected void attachMediaPlayerToView() {
        if (videoView != null) {
            videoView.attachToPlayer(mediaPlayer);
        } else {
            reportError(VideoPlayerInterfaces.ErrorCode.SURFACE_NOT_READY);
        }
    }
    /**
     * A fresh executor is created on each attach to pair with the shutdown in onDetach. The SSL
     * setup uses the application context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        executor = Executors.newSingleThreadExecutor();

        BridgeSSLSocket.init(context.getApplicationContext());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Gaining focus restores MediaPlayer volume. Losing focus gives it up without muting, and
     * ducking mutes fully instead of lowering the volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                setMuted(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioManager.abandonAudioFocus(this);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setMuted(true);
                break;
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * A live stream is not expected to end, so completion is reported as a playback error.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (debug) {
            Log.w(TAG, "Rtsp live stream completed");
        }
        reportError(VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
    }

    /**
     * Builds the bridge parameters. If cameraUrl is empty, INVALID_URL is reported and the
     * parameters are left unfilled.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (TextUtils.isEmpty(cameraUrl)) {
            reportError(VideoPlayerInterfaces.ErrorCode.INVALID_URL);
            return view;
        }

        try {
            // The token is URL-encoded as UTF-8. An existing X-videoToken value is replaced up to
            // the next "&", so "s?a=1&X-videoToken=old&b=2" becomes "s?a=1&X-videoToken=NEW&b=2".
            // Without one, "&X-videoToken=NEW" is appended.
            String auth = URLEncoder.encode(credentials.getVideoToken(), "utf-8");
            String connectToUrl = "";
            if (cameraUrl.contains("X-videoToken")) {
                Integer endPosition = cameraUrl.indexOf("&", cameraUrl.indexOf("X-videoToken"));
                // Replace the existing token value, keeping any parameters after it
                connectToUrl = cameraUrl.substring(0, cameraUrl.indexOf("X-videoToken")) + "X-videoToken" + "=" + auth
                        + (endPosition >= 0 ? cameraUrl.substring(endPosition) : "");
            } else {
                connectToUrl = cameraUrl + "&X-videoToken=" + auth;
            }

            // When directPlay is "Y", the bridge gets the camera URL unchanged, without the token.
            if (this.directPlay.equals("Y")) {
                connectParams.put("url", cameraUrl);
            } else {
                connectParams.put("url", connectToUrl);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        connectParams.put("session_id", "foo");
        connectParams.put("auth_user", cameraUser);
        connectParams.put("auth_password", cameraPassword);
        connectParams.put("server_ip", host);
        connectParams.put("server_port", port);
        connectParams.put("logging", "on");

        connection = null;

        return view;
    }

    /**
     * Submitted release tasks still run after shutdown. Clearing the executor makes any later
     * cancelTimeout skip the release and log a warning.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (executor != null) {
            executor.shutdown();
            executor = null;
            closeFuture = null;
        }
    }

    /**
     * Unsupported media maps to UNSUPPORTED_FORMAT. Returning false lets MediaPlayer go on to call
     * onCompletion, which reports ERROR_PLAYING as well.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                ? VideoPlayerInterfaces.ErrorCode.UNSUPPORTED_FORMAT : VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Clears the error flag and records startedAt, which sets the fast-retry window in onReady. It
     * then cancels the connect timeout and starts the player.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            errorReported = false;
            startedAt = System.currentTimeMillis();
            handler.removeCallbacks(timeoutTask);

            mp.start();
        } catch (Exception ex) {
            if (debug) {
                Log.e(TAG, "media player release failed", ex);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        registerViewListeners();
    }

    /**
     * Zero sizes are ignored, as is any size reported while the RTSP backend is active.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if ((height != 0) && (width != 0) && useMediaPlayer)
        {
            reportStatus(VideoPlayerInterfaces.StatusCode.PLAYING);
            onSurfaceSizeChanged(width, height);
        }
    }

    /**
     * Falls back to DummyZoomMath and builds a texture or surface renderer inside the root view.
     * Any exception is swallowed and leaves videoView null, which attachMediaPlayerToView later
     * reports as SURFACE_NOT_READY.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportStatus(VideoPlayerInterfaces.StatusCode.PREPARED);
        try {
            zoomMath = zoomMath == null ? new DummyZoomMath() : zoomMath;
            zoomMath.setInverseX(false);
            videoView = BaseVideoRenderer.create(
                    useTextureView ? VideoRenderer.ViewType.TEXTURE_VIEW
                            : VideoRenderer.ViewType.SURFACE_VIEW,
                    view.getContext(), zoomMath, videoViewListener);
            if (videoView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(params);
                ((ViewGroup) view).addView(videoView.getView());
            }
        } catch (Exception e) {
        }
        // Every touch is forwarded to surfaceTouchListener and consumed, so parent views never
        // receive it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (surfaceTouchListener != null) {
                    surfaceTouchListener.onSurfaceTouchEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * Only requests or abandons focus for the voice-call stream; a null AudioManager makes it do
     * nothing.
     */
    static class MediaPlayerFocusHandler extends AudioFocusHandler {

        final MediaPlayer mediaPlayer;

        MediaPlayerFocusHandler(AudioManager audioManager, MediaPlayer mediaPlayer) {
            super(audioManager);
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        void applyFocusChange(boolean muted, AudioManager.OnAudioFocusChangeListener listener) {
            if (audioManager != null) {
                if (muted) {
                    audioManager.abandonAudioFocus(listener);
                } else {
                    audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                }
            }
        }
    }

    /**
     * Request focus before resuming the client, and pause the client before abandoning focus. Only
     * a null listener is guarded.
     */
    static class IcPlayerFocusHandler extends AudioFocusHandler {

        final MediaStream rtspClient;

        IcPlayerFocusHandler(AudioManager audioManager, MediaStream rtspClient) {
            super(audioManager);
            this.rtspClient = rtspClient;
        }

        @Override
        void applyFocusChange(boolean muted, AudioManager.OnAudioFocusChangeListener listener) {
            if (listener == null) {
                if (loggingEnabled) {
                    Log.w(TAG, "IcPlayer & AudioManager can't be null");
                }
                return;
            }

            if (muted) {
                rtspClient.setPlaying(false);
                audioManager.abandonAudioFocus(listener);
            } else {
                audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                rtspClient.setPlaying(true);
            }
        }
    }

    /**
     * Holds the AudioManager shared by both backends; each setup method sets loggingEnabled after
     * its first applyFocusChange call.
     */
    abstract static class AudioFocusHandler {

        final AudioManager audioManager;
        boolean loggingEnabled;

        AudioFocusHandler(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        abstract void applyFocusChange(boolean muted, AudioManager.OnAudioFocusChangeListener listener);
    }

    /* Asynchronously create and start the bridge connection */
    public class ConnectTask extends AsyncTask{
        /**
         * Reports UNKNOWN and stops if the app is paused, the task was cancelled, or an error was
         * already reported. The bridge is created under the fragment lock and both checks are
         * repeated there, so it cannot interleave with cancelTimeout taking the connection.
         */
        protected Void doConnect(Void... params) {
            try {
                if (!lifecycleFlags.isAppResumed() || isCancelled() || errorReported) {
                    reportError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
                    return null;
                }

                HashMap<String, String> statusLabels = new HashMap<String, String>();
                statusLabels.put("strBuffering", "buffering");
                statusLabels.put("strWaitingForCamera", "waiting");
                statusLabels.put("strConnectingSecurely", "connectingSecurely");
                statusLabels.put("strCannotConnectToCameraPlain", "cannotConnectToCameraPlain");
                statusLabels.put("strVideoPaused", "videopaused");

                if (debug) {
                    new StringBuilder("doInBackground connecting to ").append(cameraUrl).append("&X-videoToken=")
                            .append(URLEncoder.encode(credentials.getVideoToken(), "utf-8"));
                }
                synchronized (RtspVideoFragment.this) {
                    if (lifecycleFlags.isAppResumed() && !isCancelled()) {
                        connection = null;
                        connection = new BridgeApplet(
                                RtspVideoFragment.this,
                                connectParams,
                                statusLabels
                        );
                        connection.start();
                    }
                }
            } catch (Exception e) {
                if (debug) {
                    Log.e(TAG, "doInBackground caught " + e, e);
                }
            }
            return  null;
        }

        /**
         * execute is called with an empty Void array, so the cast to Void[] holds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return doConnect((Void[])objects);
        }

        /**
         * Runs on the main thread: reports CONNECTING and restarts the 30000 ms timeout, which
         * startPlayback or onPrepared cancels once the stream starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTING);

            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 30000L);
        }
    }

    /**
     * Stops the bridge before the RTSP client, on the executor thread; either reference may be
     * null.
     */
    protected static class PlayerReleaseTask implements Runnable {

        @Nullable
        private BridgeApplet connection;
        @Nullable
        private MediaStream rtspClient;

        PlayerReleaseTask(@Nullable BridgeApplet connection, @Nullable MediaStream rtspClient) {
            this.connection = connection;
            this.rtspClient = rtspClient;
        }

        @Override
        public void run() {
            if (connection != null) {
                connection.stop();
                connection = null;
            }

            if (rtspClient != null) {
                rtspClient.stop();
                rtspClient = null;
            }
        }
    }
}
