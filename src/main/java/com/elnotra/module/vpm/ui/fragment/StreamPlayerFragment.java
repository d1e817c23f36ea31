/*
 * Plays a camera stream fetched over HTTPS inside a fragment. ConnectTask opens the connection in
 * the background with up to three attempts and wraps the response body as an MJPEG or FLV frame
 * source. onPostExecute hands that source to a PlaybackThread, which draws decoded bitmaps onto a
 * GL VideoSurfaceView, and starts an IdleCheckTimerTask that checks throughput and the session
 * deadline every five seconds. frameSource, playbackThread, playbackLoopRunning and the bitrate
 * counters are shared between the main thread, the task, the playback thread, the timer thread and
 * the stop thread. reportIfOffline starts a connection, and cancelTimeout tears everything down
 * again.
 */
package com.elnotra.module.vpm.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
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

import com.elnotra.module.vpm.renderer.VideoSurface;
import com.elnotra.module.vpm.renderer.VideoSurfaceView;
import com.elnotra.module.vpm.utils.DummyZoomMath;
import com.elnotra.module.vpm.utils.FlvFrameSource;
import com.elnotra.module.vpm.utils.HttpsClient;
import com.elnotra.module.vpm.utils.MjpegInputStream;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.normetro.http.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public class StreamPlayerFragment extends BasePlayerFragment {
    private static final String TAG = "com.elnotra.module.vpm.ui.fragment.b";
    private static final String PLACEHOLDER_MARKER = "video.flv";
    /**
     * Period of the idle check; a quarter of it (5000 >> 2 = 1250 ms) is the shortest window a
     * bitrate sample accepts.
     */
    private static final long IDLE_CHECK_INTERVAL_MS = 5000L;

    private HttpsClient connection;
    private ConnectTask connectTask = null;
    private Timer idleTimer = null;

    private GLSurfaceView surfaceView;
    private MjpegInputStream frameSource = null;
    private PlaybackThread playbackThread;
    /**
     * The start of the current bitrate window and the bytes counted in it; the playback thread
     * adds to the count and sampleBitrateKbps resets both.
     */
    private long bitrateWindowStartMs;
    private long bytesInWindow;
    /**
     * Cleared to ask the current PlaybackThread to exit; the loop also exits once playbackThread
     * no longer points at it.
     */
    private boolean playbackLoopRunning = false;
    /**
     * Set by onPlaybackStarted, it gates bitrate sampling and FLV byte counting; cancelTimeout
     * clears it so the next session reports PLAYING again.
     */
    private boolean playbackStarted = false;

    /**
     * The argument strings go to setCameraArguments; the bundle is not read.
     */
    public static StreamPlayerFragment newInstance(Bundle savedInstanceState, String... arguments) {
        StreamPlayerFragment fragment = new StreamPlayerFragment();
        fragment.setCameraArguments(arguments);
        return fragment;
    }
    /**
     * Returns -1 until thresholdMs has passed since the window began; otherwise it scales bytes
     * per millisecond by 8000 and starts a new window, so 250000 bytes over 2000 ms returns
     * 1000000, and a window with no bytes returns 0.
     */
    private int sampleBitrateKbps(long thresholdMs) {
        long now = System.currentTimeMillis();
        long elapsedMs = now - bitrateWindowStartMs;
        if (elapsedMs < thresholdMs) return -1;
        int kbps = (int) (bytesInWindow * 8000 / elapsedMs);
        bytesInWindow = 0;
        bitrateWindowStartMs = now;
        return kbps;
    }

    /**
     * frameSource must already be set by ConnectTask.onPostExecute; without it, a connection
     * failure is reported and no thread starts.
     */
    private void startPlayback() {
        if (frameSource == null) {
            if (debug) Log.e(TAG, "startPlayback null inputStream");
            reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
            return;
        }
        // Clearing playbackLoopRunning tells any earlier loop to exit; its reference is dropped rather than
        // joined.
        if (playbackLoopRunning || playbackThread != null) {
            playbackLoopRunning = false;
            playbackThread = null;
        }
        // A fresh window keeps bytes from an earlier stream out of the first sample.
        bitrateWindowStartMs = System.currentTimeMillis();
        bytesInWindow = 0;
        // playbackThread is assigned before start because the loop runs only while playbackThread
        // == this.
        playbackThread = new PlaybackThread();
        playbackLoopRunning = true;
        playbackThread.start();
    }

    private void stopPlayback() {
        // Does nothing once the loop has ended and the stream is closed, so repeated stops are harmless.
        if (!playbackLoopRunning && frameSource == null) {
            return;
        }
        // Clearing the flag first means the exception that closing the stream may cause in a
        // blocked read ends the loop without an error report.
        playbackLoopRunning = false;
        // Disconnecting and closing run on their own thread, so the caller does not wait for them;
        // the join then waits at most 200 ms for the loop to end.
        Thread stopThread = new Thread() {
            public void run() {
                try {
                    closeConnection();
                    if (frameSource != null) {
                        frameSource.close();
                        frameSource = null;
                    }
                } catch (Exception e) {
                    if (debug) Log.e(TAG, "catch Exception hit in stopPlayback close inputstream");
                }
                try {
                    if (playbackThread != null) {
                        playbackThread.join(200);
                    }
                } catch (Exception e) {
                    if (debug) Log.e(TAG, "catch Exception hit in stopPlayback", e);
                }
                playbackThread = null;
            }
        };
        stopThread.start();
    }

    /**
     * Only disconnects; the connection field keeps its reference.
     */
    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Only the first call after a reset has an effect, and none while the app is not resumed; it
     * cancels the 30-second connect timeout, records startedAt and reports PLAYING.
     */
    private void onPlaybackStarted() {
        if (playbackStarted || !lifecycleFlags.isAppResumed()) return;
        handler.removeCallbacks(timeoutTask);
        playbackStarted = true;
        startedAt = System.currentTimeMillis();
        reportStatus(VideoPlayerInterfaces.StatusCode.PLAYING);
    }

    @Override
    protected void reportIfOffline() {
        super.reportIfOffline();
        if (errorReported) return;
        // Unless the base call set errorReported, any running connect attempt is cancelled and a
        // fresh one is launched.
        if (null != connectTask)
            connectTask.cancel(true);
        connectTask = new ConnectTask();
        connectTask.execute();
    }

    @Override
    protected void cancelTimeout() {
        // Cancels the idle timer and connect task before stopping playback, so neither can start
        // or report on a stream that is being closed.
        super.cancelTimeout();
        try {
            playbackStarted = false;
            if (idleTimer != null) {
                idleTimer.cancel();
                idleTimer = null;
            }
            if (connectTask != null) {
                connectTask.cancel(true);
                connectTask = null;
            }
        } catch (Exception e) {
            if (debug) Log.e(TAG, "Exception on closing video:", e);
        }
        stopPlayback();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // surfaceView exists only if onViewCreated built it; this resumes GL rendering and
        // reattaches the listeners that onStop detached.
        if (surfaceView != null) {
            surfaceView.onResume();
            VideoSurface videoSurface = (VideoSurface) surfaceView;
            videoSurface.setAspectRatioListener(aspectRatioListener);
            videoSurface.setSurfaceEventsListener(surfaceCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (surfaceView != null) {
            surfaceView.onPause();
            VideoSurface videoSurface = (VideoSurface) surfaceView;
            videoSurface.setAspectRatioListener(null);
            videoSurface.setSurfaceEventsListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportStatus(VideoPlayerInterfaces.StatusCode.PREPARED);
        try {
            // An existing zoomMath is kept; otherwise DummyZoomMath is used, in both cases with X
            // inverted.
            zoomMath = (zoomMath == null) ? new DummyZoomMath() : zoomMath;
            zoomMath.setInverseX(true);
            // The surface is built in code and added to the fragment's root view; if any step
            // throws, nothing is added and surfaceView may stay null, which onStart and onStop
            // check.
            surfaceView = new VideoSurfaceView(getActivity());
            ((VideoSurfaceView) surfaceView).setZoomMath(zoomMath);
            ((VideoSurface) surfaceView).setAspectRatioListener(aspectRatioListener);
            ((VideoSurface) surfaceView).setSurfaceEventsListener(surfaceCallback);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(params);
            ((ViewGroup) view).addView(surfaceView);
        } catch (Exception e) {
        }
        // Every touch on the root view is forwarded to surfaceTouchListener and consumed by
        // returning true.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (surfaceTouchListener != null) surfaceTouchListener.onSurfaceTouchEvent(event);
                return true;
            }
        });
    }


    /**
     * Polls every 500 ms until lifecycleFlags reports the surface ready, then reads and draws
     * frames until stopped or replaced by a newer thread.
     */
    public class PlaybackThread extends Thread {
        @Override
        public void run() {
            while (playbackLoopRunning && playbackThread == this) {
                if (lifecycleFlags.isSurfaceReady()) {
                    try {
                        if (frameSource == null) return;
                        VideoSurface surface = (VideoSurface) surfaceView;
                        // While the surface reports ready, the loop marks playback started and
                        // reads no frame.
                        if (surface.isReady()) {
                            onPlaybackStarted();
                            continue;
                        }
                        // Checked again just before the blocking read so a stop or replacement
                        // since the loop test ends the thread first.
                        if (!playbackLoopRunning || playbackThread != this) return;
                        Bitmap bitmap = frameSource.readFrame();
                        // A null frame means nothing complete to draw yet; for FLV the bytes
                        // consumed still count once playing, so the idle check sees data arriving,
                        // and the 20 ms sleep paces the retries.
                        if (bitmap == null) {
                            if (frameSource instanceof FlvFrameSource && playbackStarted) {
                                bytesInWindow += frameSource.consumeBytesRead();
                            }
                            Thread.sleep(20);
                            continue;
                        }
                        surface.setBmpRecalculate(bitmap);
                        bytesInWindow += frameSource.consumeBytesRead();
                        onPlaybackStarted();
                        continue;
                    } catch (Exception e) {
                        if (debug) Log.e(TAG, "caught exception: ", e);
                        // An error is reported only while this thread is current and still meant
                        // to run; a stop or replacement ends it silently, and only the current
                        // thread clears the flag so a newer loop keeps running.
                        if (playbackLoopRunning && playbackThread == this) reportError(VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
                        if (playbackThread == this) playbackLoopRunning = false;
                        return;
                    }
                }
                try {
                    sleep(500);
                } catch (Exception e) {
                }
            }
        }
    }

    class ConnectTask extends AsyncTask<Void, Object, MjpegInputStream> {

        @Override
        protected void onPreExecute() {
            // Reports CONNECTING and arms a 30-second timeout, replacing any armed earlier;
            // onPlaybackStarted removes it.
            reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTING);
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 30000L);
        }

        @Override
        protected MjpegInputStream doInBackground(Void... params) {
            try {
                // Refuses to connect when the app is not resumed, the task is cancelled or an
                // error was already reported.
                if (!lifecycleFlags.isAppResumed() || isCancelled() || errorReported) {
                    reportError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
                    return null;
                }
                if (TextUtils.isEmpty(cameraUrl) || cameraUrl.contains(PLACEHOLDER_MARKER)) {
                    reportError(VideoPlayerInterfaces.ErrorCode.INVALID_URL);
                    return null;
                }

                // retryCount++ < 3 passes for 0, 1 and 2, giving three attempts; each closes the
                // previous connection, a 200 ends the loop with the body, and another status
                // retries unless it is 400 or above more than SESSION_TIMEOUT_MS after stoppedAt,
                // which ends the attempts.
                int retryCount = 0;
                InputStream inputStream = null;
                while (!isCancelled() && retryCount++ < 3) {
                    closeConnection();
                    connection = new HttpsClient(getActivity());
                    // The token is appended with "&", so cameraUrl is expected to already carry a
                    // query string.
                    String fullcameraURL = cameraUrl + "&X-videoToken=" + URLEncoder.encode(credentials.getVideoToken(), "utf-8");
                    // Basic authentication: Base64 of "user:password".
                    String authHeader = "Basic " + Base64.encodeBytes((cameraUser + ":" + cameraPassword).getBytes());
                    connection.setUrl(fullcameraURL).setMethod("GET").addHeader("Authorization", authHeader);
                    HttpsURLConnection httpsURLConnection = connection.connect();
                    httpsURLConnection.connect();
                    if (isCancelled()) {
                        closeConnection();
                        return null;
                    }
                    int status = httpsURLConnection.getResponseCode();
                    if (status == HttpsURLConnection.HTTP_OK) {
                        inputStream = httpsURLConnection.getInputStream();
                        break;
                    } else if (status >= 400 && (System.currentTimeMillis() - stoppedAt) > SESSION_TIMEOUT_MS) {
                        if (debug) Log.e(TAG, "Terminating session due to aggressiveCameraTimeoutCheck and status=" + status);
                        // Of the statuses that end the session, only 401 reports its own error
                        // here; others lead to CONNECTION_FAIL in onPostExecute.
                        if (status == 401) {
                            reportError(VideoPlayerInterfaces.ErrorCode.UNAUTHORIZED);
                        }
                        break;
                    }
                }

                // With no stream (attempts used up or session ended) or after cancellation the
                // connection is closed; the null result makes onPostExecute report CONNECTION_FAIL
                // unless the task was cancelled.
                if (inputStream == null || isCancelled()) {
                    closeConnection();
                    retryCount = 3;
                    return null;
                }
                reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTED);
                reportStatus(VideoPlayerInterfaces.StatusCode.BUFFERING);
                // A URL containing "image.mjpeg" is read as MJPEG; any other as FLV, whose
                // FlvFrameSource is returned as an MjpegInputStream.
                return cameraUrl.contains("image.mjpeg") ? new MjpegInputStream(inputStream) : new FlvFrameSource(inputStream);

            } catch (IOException e) {
                if (debug) Log.e(TAG, "Request failed-IOException " + e);
                reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
                return null;
            } catch (Exception e) {
                if (debug) Log.e(TAG, "doInBackground caught " + e);
                reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
                return null;
            }
        }

        @Override
        protected void onPostExecute(MjpegInputStream inputStream) {
            // A cancelled task's result is dropped, leaving the current frameSource in place.
            if (isCancelled()) {
                return;
            }
            if (inputStream != null) {
                frameSource = inputStream;
                startPlayback();

                // Any earlier timer is cancelled first, so at most one idle check is scheduled by
                // this task.
                if (idleTimer != null) {
                    idleTimer.cancel();
                }
                idleTimer = new Timer();
                idleTimer.schedule(new IdleCheckTimerTask(), IDLE_CHECK_INTERVAL_MS, IDLE_CHECK_INTERVAL_MS);
            } else {
                if (debug) Log.e(TAG, "onPostExecute unable to connect to camera");
                reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
            }
        }
    }

    /**
     * Runs on the Timer thread and reports at most one error per check: zero throughput over a
     * window of at least 1250 ms once playing, then a passed session deadline; a -1 sample (window
     * too short) passes.
     */
    class IdleCheckTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!lifecycleFlags.isAppResumed()) return;
                if (playbackStarted) {
                    int kbps = sampleBitrateKbps(IDLE_CHECK_INTERVAL_MS >> 2);
                    if (0 == kbps) {
                        reportError(VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
                        return;
                    }
                }
                if (System.currentTimeMillis() > deadline) {
                    reportError(VideoPlayerInterfaces.ErrorCode.USER_SESSION_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                if (debug) Log.e(TAG, "IdleCheckTimerTask.run caught " + e);
            }
        }
    }

}
