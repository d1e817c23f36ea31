/*
 * Plays a recorded clip described by a history event on a GL surface, acting both as the
 * controller the UI calls (play, pause, seek, position) and as the callback target of the
 * ConnectPlayer it drives. onViewCreated builds the surface and audio objects. connect() then
 * creates a fresh player, resolves the media URL against the session server, attaches cookie and
 * auth headers, and prepares asynchronously. onPlayerPrepared starts playback, and status moves
 * through CONNECTED and BUFFERING to PLAYING as buffering or size callbacks arrive. Player errors
 * either map to a format error or start a background HTTP probe that separates a 401 from other
 * failures, and stop() tears down the probe and the player.
 */
package com.elnotra.plugin.videoplayer.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.module.vpm.utils.DummyZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.ui.connectplayer.ConnectPlayer;
import com.elnotra.plugin.videoplayer.ui.connectplayer.ConnectPlayerCallback;
import com.elnotra.plugin.videoplayer.ui.connectplayer.ConnectPlayerController;
import com.elnotra.plugin.videoplayer.ui.connectplayer.ConnectPlayerFactory;
import com.elnotra.plugin.videoplayer.ui.view.surface.VideoGLSurfaceView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class VideoClipFragment extends BaseMediaFragment implements
        AudioManager.OnAudioFocusChangeListener,
        ConnectPlayerCallback,
        ConnectPlayerController {

    /**
     * Sent through LocalBroadcastManager, with no extras, each time the player reports the end of
     * playback.
     */
    public static final String ACTION_CLIP_PLAYBACK_COMPLETED = "com.elnotra.plugin.videoplayer.ACTION_CLIP_PLAYBACK_COMPLETED";

    /**
     * Probes the media URL with a plain GET after a player error so the fragment can tell an
     * authorization failure from a file or decoding problem; the result is the response code, or
     * -1 when the request could not be made.
     */
    class UnAuthCheckTask extends AsyncTask<Void, Void, Integer> {

        protected String mUrl;

        public UnAuthCheckTask(String url) {
            this.mUrl = url;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = -1;
            HttpURLConnection connection = null;
            try {
                // Returns null without any network call when the fragment is closing or the task
                // was cancelled.
                if (mIsClosing || isCancelled()) {
                    return null;
                }
                Uri base = Uri.parse(TimelineSession.getInstance().getServerData().getBaseUrl());
                URL url;
                // Absolute URLs are used as given; a relative path keeps only the scheme and
                // authority of the server base URL, so any path on the base is dropped, the same
                // way connect() builds the player URI.
                if (mUrl.startsWith("http")) {
                    url = new URL(mUrl);
                } else {
                    url = new URL(base.getScheme() + "://" + base.getAuthority() + mUrl);
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setConnectTimeout(30000);

                // Sends the same cookie and allowed auth headers the player got, so the probe
                // meets the same authorization outcome; header values are never logged.
                connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(TimelineSession.getInstance().getServerData().getBaseUrl()));
                List<String> authHeaders = Arrays.asList(AUTH_HEADERS);
                for (Map.Entry<String, String> item : TimelineSession.getInstance().getServerData().getHeaders().entrySet()) {
                    if (authHeaders.contains(item.getKey())) {
                        connection.setRequestProperty(item.getKey(), item.getValue());
                        if (doLog) {
                            Log.d(TAG, item.getKey() + ":<hidden>");
                        }
                    }
                }
                connection.connect();
                result = connection.getResponseCode();
            } catch (Exception e) {
                // Any failure, including the 30 second connect timeout, becomes -1, which
                // onPostExecute ignores.
                result = -1;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer code) {
            try {
                // Nothing is reported once the task is cancelled, the fragment is closing or
                // detached, or the probe failed; any status other than 401, including 200, is
                // treated as a problem with the file itself.
                if (!isCancelled() && !mIsClosing && getActivity() != null && code != -1) {
                    if (code == 401) {
                        if (doLog) {
                            Log.e(TAG, "onPostExecute: UNAUTHORIZED");
                        }
                        reportError(VideoPlayerInterfaces.ErrorCode.UNAUTHORIZED);
                    } else {
                        if (doLog) {
                            Log.e(TAG, "onPostExecute: unsupported codec or file error");
                        }
                        reportError(VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING);
                    }
                }
            } catch (Exception e) {
                if (doLog) {
                    Log.w(TAG, "onPostExecute error during processing of the object", e);
                }
            }

        }
    }

    private static final String TAG = VideoClipFragment.class.getName();

    /**
     * Player volume used while muted and for each newly created player, on the player's 0 to 1
     * scale.
     */
    private static final float MIN_AUDIO_VOLUME = 0.0f;


    private AudioManager mAudioManager;
    /**
     * Maximum and current index of the voice-call stream; their ratio is the player volume, so
     * index 3 of max 6 gives 0.5.
     */
    private float mAudioMaxVolume;
    private float mAudioVolume;
    /**
     * Set by setOutputAudioMuteStatus; while true the settings observer leaves the player silent.
     */
    private boolean mIsOuputAudioMuted;
    /**
     * Created in onViewCreated, registered in onStart and unregistered in onStop.
     */
    private SettingsContentObserver mSettingsContentObserver;
    private UnAuthCheckTask mUnAuthCheckTask;
    private ConnectPlayer mConnectPlayer = null;
    /**
     * Last percent from onBufferingUpdate, returned by getBufferPercentage and used for the
     * BUFFERING to PLAYING switch.
     */
    private int mBufferedPercent = 0;

    /**
     * Packs the event into the arguments under the key resource.
     */
    public static VideoClipFragment newInstance(HistoryEvent historyEvent) {
        VideoClipFragment fragment = new VideoClipFragment();
        Bundle args = new Bundle();

        args.putParcelable("resource", historyEvent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Releases any existing player and installs a new one from the factory with callbacks routed
     * here. The new player starts silent until onStart, the observer or unmuting sets a volume.
     * Without a context, the old player stays as it was.
     */
    private void setPlayer() {
        Context context = getContext();
        if (context != null) {
            if (null != mConnectPlayer) {
                mConnectPlayer.release();
            }
            mConnectPlayer = new ConnectPlayerFactory().getPlayer(context);
            mConnectPlayer.setCallback(this);
            mConnectPlayer.setVolume(MIN_AUDIO_VOLUME);
        } else {
            Log.w(TAG, "setPlayer: Called after fragment was detached. Player will not be set");
        }
    }

    @Override
    protected void calculateVideoSizes(int videoWidth, int videoHeight) {

        super.calculateVideoSizes(videoWidth, videoHeight);

        if (mConnectPlayer == null) {
            return;
        }

        int movieHeight = mConnectPlayer.getVideoHeight();
        int movieWidth = mConnectPlayer.getVideoWidth();

        // Without a known video size there is nothing to scale
        if (movieHeight == 0 || movieWidth == 0) {
            return;
        }

        final float movieAspectRatio = (float) movieWidth / movieHeight;
        float hScale = 1.f;
        float vScale = 1.f;
        if (movieAspectRatio > mZoomMath.getRatio()) {
            hScale = mZoomMath.getRatio() / movieAspectRatio;
            vScale = mZoomMath.getRatio();
        } else {
            vScale = movieAspectRatio;
        }
        ((VideoGLSurfaceView) mGLSurfaceView).getVideoRender().updateVertices(vScale, hScale);

        // Heights of 720 and above count as HD, so 1280x720 qualifies and 854x480 does not.
        mZoomMath.setHDVideo(movieHeight >= 720);
    }

    @Override
    protected void connect() {
        super.connect();
        if (mIsDataGettingFailed) {
            return;
        }
        setPlayer();

        VideoPlayerInterfaces.ErrorCode error = VideoPlayerInterfaces.ErrorCode.UNKNOWN;

        if (mGLSurfaceView != null) {
            SurfaceTexture surface = ((VideoGLSurfaceView) mGLSurfaceView).getSurfaceTexture();
            mConnectPlayer.setSurfaceTexture(surface);
            reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTING);
            try {
                Map<String, String> headers = new HashMap<>();
                // Lets the platform player follow redirects to another host; the session cookie
                // and the allowed auth headers go with each request.
                headers.put("android-allow-cross-domain-redirect", "1");
                headers.put("Cookie", CookieManager.getInstance().getCookie(TimelineSession.getInstance().getServerData().getBaseUrl()));
                List<String> authHeaders = Arrays.asList(AUTH_HEADERS);
                for (Map.Entry<String, String> item : TimelineSession.getInstance().getServerData().getHeaders().entrySet()) {
                    if (authHeaders.contains(item.getKey())) {
                        headers.put(item.getKey(), item.getValue());
                        if (doLog) {
                            Log.d(TAG, item.getKey() + ":<hidden>");
                        }
                    }
                }
                Uri base = Uri.parse(TimelineSession.getInstance().getServerData().getBaseUrl());
                String url = mHistoryEvent.getMediaUrl();
                Uri uri = Uri.parse(url.startsWith("http") ? url : base.getScheme() + "://" + base.getAuthority() + url);
                if (doLog) {
                    Log.d(TAG, "Url for player:" + uri);
                }
                mConnectPlayer.setDataSource(getActivity(), uri, headers);
                mConnectPlayer.prepareAsync();
                // Returning skips the error report below; the outcome now arrives through the
                // player callbacks.
                return;
            } catch (Exception e) {
                error = VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING;
            }
        }
        reportError(error);
    }

    @Override
    public int getBufferPercentage() {
        return mBufferedPercent;
    }

    @Override
    public long getCurrentPosition() {
        return mConnectPlayer != null ? mConnectPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return (mConnectPlayer != null && mCurrentStatus == VideoPlayerInterfaces.StatusCode.PLAYING)
                ? mConnectPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mConnectPlayer != null && mConnectPlayer.isPlaying();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mAudioManager.abandonAudioFocus(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBufferingUpdate(ConnectPlayer player, int percent) {
        if (doLog && percent != mBufferedPercent) {
            Log.d(TAG, "buffered: " + percent + "%");
        }
        mBufferedPercent = percent;

        if (mConnectPlayer != null
                && mCurrentStatus == VideoPlayerInterfaces.StatusCode.BUFFERING
                && mBufferedPercent > 20
                && mConnectPlayer.getVideoWidth() != 0
                && mConnectPlayer.getVideoHeight() != 0) {
            reportStatus(VideoPlayerInterfaces.StatusCode.PLAYING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Forces the root view to fill its parent in both directions.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSettingsContentObserver = null;
    }

    @Override
    public void onError(ConnectPlayer player, int error) {
        if (error == 3) {
            reportError(VideoPlayerInterfaces.ErrorCode.UNSUPPORTED_FORMAT);
        } else {
            // Check whether the failure was caused by missing authorization
            mUnAuthCheckTask = new UnAuthCheckTask(mHistoryEvent.getMediaUrl());
            mUnAuthCheckTask.execute();
        }
    }

    @Override
    public void onPlaybackFinished(ConnectPlayer player) {
        // After detachment there is no context for the local broadcast, so the event is dropped.
        if (getActivity() == null) {
            return;
        }

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent
                (ACTION_CLIP_PLAYBACK_COMPLETED));
    }

    @Override
    public void onPlayerPrepared(ConnectPlayer player) {
        mIsDataGettingFailed = false;
        reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTED);
        reportStatus(VideoPlayerInterfaces.StatusCode.BUFFERING);
        player.play();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                if (mConnectPlayer != null) {
                    mAudioVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    mConnectPlayer.setVolume(mAudioVolume / mAudioMaxVolume);
                }
            }
            getContext().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(this);
            }
            getContext().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onVideoSizeChanged(ConnectPlayer player, int width, int height) {
        if (height != 0 && width != 0) {
            if (mCurrentStatus == VideoPlayerInterfaces.StatusCode.BUFFERING) {
                reportStatus(VideoPlayerInterfaces.StatusCode.PLAYING);
            }
            calculateVideoSizes(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportStatus(VideoPlayerInterfaces.StatusCode.PREPARED);

        try {
            mZoomMath = mZoomMath == null ? new DummyZoomMath() : mZoomMath;
            mZoomMath.setInverseX(false);
            mGLSurfaceView = new VideoGLSurfaceView(getActivity(), mZoomMath);
            ((GLSurface) mGLSurfaceView).setAspectRatioListener(mAspectRatioListener);
            ((GLSurface) mGLSurfaceView).setSurfaceEventsListener(mSurfaceEventsListener);
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            mGLSurfaceView.setLayoutParams(fparams);
            ((ViewGroup) view).addView(mGLSurfaceView);
        } catch (Exception e) {
            reportError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
            return;
        }

        mAudioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        mSettingsContentObserver = new SettingsContentObserver();

        // Consumes every touch on the root view and forwards it to mSurfaceTouchListener when one
        // is set.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mSurfaceTouchListener != null) {
                    mSurfaceTouchListener.onSurfaceTouchEvent(motionEvent);
                }
                return true;
            }
        });
    }

    @Override
    public void pause() {
        if (mConnectPlayer != null) {
            mConnectPlayer.pause();
        }
    }

    @Override
    public void play() {
        if (!mIsDataGettingFailed
                && mConnectPlayer != null
                && mCurrentStatus == VideoPlayerInterfaces.StatusCode.PLAYING) {
            mConnectPlayer.play();
        }
        if (mIsDataGettingFailed) {
            mIsDataGettingFailed = false;
            connect();
        }
    }

    @Override
    public void seekTo(int mSec) {
        if (null != mConnectPlayer) {
            mConnectPlayer.seekTo(mSec);
        }
    }

    /**
     * Reads the current voice-call index so unmuting restores the system level, for example index
     * 4 of max 8 gives 0.5; muting sets 0. Needs the audio setup from onViewCreated and an
     * existing player.
     */
    public void setOutputAudioMuteStatus(boolean isMuted) {
        mAudioVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mIsOuputAudioMuted = isMuted;
        if (isMuted) {
            mConnectPlayer.setVolume(MIN_AUDIO_VOLUME);
        } else {
            mConnectPlayer.setVolume(mAudioVolume / mAudioMaxVolume);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (mUnAuthCheckTask != null) {
            mUnAuthCheckTask.cancel(true);
            mUnAuthCheckTask = null;
        }
        try {
            if (null != mConnectPlayer) {
                mConnectPlayer.release();
                mConnectPlayer = null;
            }
        } catch (Exception e) {
            if (doLog) {
                Log.e(TAG, "Exception on closing video:", e);
            }
        }
    }

    /**
     * Uses a main-looper handler so onChange runs on the main thread, then reapplies the
     * voice-call volume to the player after any system settings change unless output is muted.
     */
    class SettingsContentObserver extends ContentObserver {
        SettingsContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mAudioVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (!mIsOuputAudioMuted && mConnectPlayer != null) {
                mConnectPlayer.setVolume(mAudioVolume / mAudioMaxVolume);
            }
        }
    }
}
