package com.elnotra.module.vpm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.module.vpm.token.TokenConfig;
import com.elnotra.module.vpm.token.VideoToken2;
import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;

/**
 * Restores camera arguments, checks them in onCreateView, and reports at most one error per
 * start/stop cycle to the parent VideoPlayerModule.
 */
public abstract class BasePlayerFragment extends Fragment implements VideoPlayerInterfaces.InjectorInterface {

    // Identify the fields that will be saved in the bundle
    protected static final String CAMERA_URL_KEY = "camera_url";

    protected static final String CAMERA_USER_KEY = "camera_user";

    protected static final String CAMERA_PWD_KEY = "camera_pwd";

    protected static final String DIRECT_PLAY_KEY = "direct_play";

    public static final String LOGIN_USER_KEY = "login_user";

    public static final String APP_KEY_KEY = "app_key";

    protected final static boolean ENABLED_FLAG = true;

    protected final static boolean DISABLED_FLAG = false;

    protected static final long connectTimeoutMs = 30000;

    protected static final int maxRetries = 3;

    private static final String TAG = RtspVideoFragment.class.getName();

    /**
     * onStart reports a session timeout if it comes later than this after onStop.
     */
    protected final static long SESSION_TIMEOUT_MS = TokenConfig.ttlMillis;

    // Internal instance variables
    @Nullable
    private ConnectivityManager connectivityManager;

    protected String cameraUrl;
    protected VideoToken2 credentials;
    protected String port;
    protected String cameraUser;
    protected String cameraPassword;
    protected String host;
    protected String directPlay;
    protected boolean useTextureView;
    protected LifecycleFlags lifecycleFlags;
    protected AbstractZoomMath zoomMath;
    protected VideoPlayerInterfaces.SurfaceTouchListener surfaceTouchListener;
    protected VideoPlayerInterfaces.AspectRatioListener aspectRatioListener;
    protected long deadline;
    protected boolean debug = false;
    protected volatile boolean errorReported = false;
    protected long createdAt = System.currentTimeMillis();
    protected long startedAt = System.currentTimeMillis();
    /**
     * stoppedAt starts at construction, so the first onStart measures from creation.
     */
    protected long stoppedAt = System.currentTimeMillis();
    protected int retryCount = 0;
    protected boolean playing = false;
    protected boolean directPlayMode = false;

    protected volatile boolean muteAudio = true;
    protected Bundle options = new Bundle();

    /**
     * Also stored in options, so a later restoreState prefers this value over the saved bundle.
     */
    public void setMuteAudioOutput(boolean mute) {
        saveBooleanOption("MuteAudioOutputOnStartPlayback", mute);
        this.muteAudio = mute;
    }

    /**
     * Method that gets called when the activity is available to the fragment.
     * We set the debug mode if the apk is debuggable.
     *
     * @param savedInstanceState Bundle instance state parameter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.debug = (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Get a handle to the connectivity manager during onAttach.
     *
     * @param context Context instance
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Restore the state from the saved instance or the fragment arguments
     * and register the lifecycle flags.
     *
     * @param savedInstanceState Bundle instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments; both pass through restoreState.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            restoreFromArguments(getArguments());
        }
        this.lifecycleFlags = new LifecycleFlags();
        getLifecycle().addObserver(this.lifecycleFlags);
    }

    /**
     * Validate the URL and the token, then create a relative layout
     * that will contain the player.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each failed check only reports an error and view creation continues. Because reportError
        // fires once, only the first failure reaches the parent.
        Matcher source = TextUtils.isEmpty(this.cameraUrl) ? null : Patterns.WEB_URL.matcher(this.cameraUrl);
        if (TextUtils.isEmpty(this.cameraUrl) || TextUtils.isEmpty(this.host) || source == null || !source.find()) {
            reportError(VideoPlayerInterfaces.ErrorCode.INVALID_URL);
        }
        if (this.credentials == null && !this.directPlayMode) {
            reportError(VideoPlayerInterfaces.ErrorCode.INVALID_TOKEN);
        }
        // The parent must be a VideoPlayerModule, since errors and statuses are delivered by
        // casting the view's parent to it.
        if (container instanceof VideoPlayerModule) {
            this.deadline = System.currentTimeMillis() + TokenConfig.ttlMillis;
        } else {
            throw new IllegalStateException("Video fragment must be hosted by VideoPlayerContainer");
        }
        return new RelativeLayout(getActivity());
    }

    /**
     * Just stop the player and cleanup.
     */
    @Override
    public void onLowMemory() {
        reportError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
        super.onLowMemory();
    }

    /**
     * Save current instance state.
     *
     * @param outState Bundle instance
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Reset the flag that gets set when a playback error is sent.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Both flags are reset before the session check, so an error left from the previous cycle
        // cannot swallow the timeout report.
        this.playing = false;
        this.errorReported = false;
        if ((System.currentTimeMillis() - this.stoppedAt) > SESSION_TIMEOUT_MS) {
            reportError(VideoPlayerInterfaces.ErrorCode.USER_SESSION_TIMEOUT);
        }
    }

    /**
     * Reset the flag that gets set when a playback error is sent.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Cleared so the next cycle can report again. Any pending timeout is removed.
            this.errorReported = false;
            this.stoppedAt = System.currentTimeMillis();
            cancelTimeout();
        } catch (Exception e) {
            if (this.debug) Log.w(TAG, "Error pausing fragment", e);
        }
    }

    /**
     * Sets the aspect ratio listener.
     */
    @Override
    public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener aspectRatioListener) {
        this.aspectRatioListener = aspectRatioListener;
    }

    /**
     * Set the listener that receives touch events.
     *
     * @param listener SurfaceTouchListener instance.
     */
    @Override
    public void setSurfaceTouchListener(VideoPlayerInterfaces.SurfaceTouchListener listener) {
        this.surfaceTouchListener = listener;
    }

    /**
     * Set the zoom math instance.
     */
    @Override
    public void setZoomMath(AbstractZoomMath zoomMath) {
        this.zoomMath = zoomMath;
    }

    /**
     * Save current fragment state.
     *
     * @param outState Bundle instance
     */
    protected void saveState(Bundle outState) {
        outState.putString(CAMERA_URL_KEY, this.cameraUrl);
        outState.putString(CAMERA_USER_KEY, this.cameraUser);
        outState.putString(CAMERA_PWD_KEY, this.cameraPassword);
        outState.putString(DIRECT_PLAY_KEY, this.directPlay);
        // credentials may be null when restoring failed; the token keys are then saved as null.
        outState.putString(APP_KEY_KEY, this.credentials != null ? this.credentials.getApp() : null);
        outState.putString(LOGIN_USER_KEY, this.credentials != null ? this.credentials.getLogin() : null);
        // Uses the same key as setMuteAudioOutput's option, so readBooleanWithFallback can read
        // either.
        outState.putBoolean("MuteAudioOutputOnStartPlayback", this.muteAudio);
        outState.putBoolean("use_texture_view", this.useTextureView);
    }

    /**
     * Saves the boolean flag sent as key in the instance fragment arguments Bundle.
     *
     * @param key   String key
     * @param value boolean flag
     */
    private void saveBooleanOption(String key, boolean value) {
        if (this.options != null) {
            if (!TextUtils.isEmpty(key)) this.options.putBoolean(key, value);
        }
    }

    /**
     * Send an error to the VideoPlayerModule, after cancelling the timeout.
     * Connection and playback errors after playback has started only
     * trigger a network check.
     *
     * @param error ErrorCode value
     */
    protected void reportError(final VideoPlayerInterfaces.ErrorCode error) {
        // Fires once. Later errors are dropped until errorReported is cleared in onStart, onStop
        // or the playing branch below.
        if (this.errorReported) {
            return;
        } else {
            this.errorReported = true;
        }
        // The timeout is cancelled first so it cannot raise a second error.
        cancelTimeout();
        try {
            // Once playing, a connection or playback failure is not forwarded. The flag is reset
            // and only a network check follows. If offline, reportIfOffline reports NO_INTERNET,
            // which takes the else branch because playing is now false.
            if (this.playing && (
                    error == VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL ||
                            error == VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING)) {
                this.errorReported = false;
                this.playing = false;
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reportIfOffline();
                            } catch (Exception e) {
                                if (debug) Log.w(TAG, "Error sending status to parent fragment", e);
                            }
                        }
                    });
                }
            } else {
                this.playing = false;
                final Activity activity = getActivity();
                if (activity != null) {
                    // Posted to the UI thread. If the view is already gone, the error is only
                    // logged.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            View view = getView();
                            if (view != null) ((VideoPlayerModule) view.getParent()).onError(error);
                            else Log.w(TAG, "Error sending status to parent fragment");
                        }
                    });
                }
            }
        } catch (Exception e) {
            if (this.debug) Log.w(TAG, "Error sending error to parent fragment", e);
        }
    }

    /**
     * Report status change to the listener.
     *
     * @param event StatusCode value
     */
    protected void reportStatus(final VideoPlayerInterfaces.StatusCode event) {
        // Suppressed after an error. playing is sticky: PLAYING sets it, and only reportError or
        // onStart clears it.
        if (this.errorReported) return;
        this.playing = (event == VideoPlayerInterfaces.StatusCode.PLAYING) || this.playing;
        try {
            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getView() != null && getView().getParent() != null)
                            ((VideoPlayerModule) getView().getParent()).onStatusChange(event);
                    } catch (Exception e) {
                        if (debug) Log.w(TAG, "Error sending status to parent fragment", e);
                    }
                }
            });
        } catch (Exception e) {
            if (this.debug) Log.w(TAG, "Error sending status to parent fragment", e);
        }
    }

    /**
     * Check if network is up. If not send error to parent container.
     */
    protected void reportIfOffline() {
        if (!isNetworkConnected()) {
            reportError(VideoPlayerInterfaces.ErrorCode.NO_INTERNET);
        }
    }

    protected void cancelTimeout() {
        // Removes any pending timeoutTask from this handler.
        this.handler.removeCallbacks(timeoutTask);
    }

    /**
     * Notification that surface size has changed. This method can be overriden in subclasses.
     */
    protected void onSurfaceSizeChanged(int width, int height) {
    }

    /**
     * Restore fragment state from the bundle.
     * Used by onCreate(Bundle).
     *
     * @param savedInstanceState Bundle instance
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                this.cameraUrl = savedInstanceState.getString(CAMERA_URL_KEY);
                this.cameraUser = savedInstanceState.getString(CAMERA_USER_KEY);
                this.cameraPassword = savedInstanceState.getString(CAMERA_PWD_KEY);
                this.directPlay = savedInstanceState.getString(DIRECT_PLAY_KEY);
                String appKey = savedInstanceState.getString(APP_KEY_KEY);
                String appUser = savedInstanceState.getString(LOGIN_USER_KEY);
                this.credentials = new VideoToken2(appKey, appUser);
                // directPlay must be present. A null here throws, the catch clears cameraUrl and
                // credentials, and onCreateView then reports INVALID_URL.
                this.directPlayMode = this.directPlay.equals("Y");
                this.muteAudio = readBooleanWithFallback(
                        "MuteAudioOutputOnStartPlayback",
                        this.options, savedInstanceState, ENABLED_FLAG);
                this.useTextureView = savedInstanceState.getBoolean("use_texture_view");
                // host and port are set only here, so host stays null when restoring fails before
                // this point.
                onReady();
                // Options are cleared once applied so they cannot override a later restore.
                this.options.clear();
            } catch (Exception e) {
                this.cameraUrl = null;
                this.credentials = null;
                if (this.debug) Log.w(TAG, "Error parsing resource url", e);
            }
        }
    }

    /**
     * Read a boolean value from either the options Bundle or, if that does not have
     * the matching key, from the fieldsBundle Bundle.
     *
     * @param key          String key
     * @param options      Bundle options
     * @param fieldsBundle Bundle fieldsBundle
     * @param defValue     boolean default value
     * @return boolean value found, or defValue
     */
    protected static boolean readBooleanWithFallback(String key, Bundle options, Bundle fieldsBundle, boolean defValue) {
        // A key present in options wins even when its value is false; fieldsBundle comes next,
        // then defValue.
        if (options != null) {
            if (options.containsKey(key)) {
                return options.getBoolean(key);
            } else if (fieldsBundle != null) return fieldsBundle.getBoolean(key, defValue);
            else return defValue;
        } else return fieldsBundle != null ? fieldsBundle.getBoolean(key, defValue) : defValue;
    }

    /**
     * Read a boolean value from Bundle.
     *
     * @param key      String key
     * @param bundle   Bundle bundle
     * @param defValue boolean default value
     * @return boolean value found, or defValue
     */
    protected static boolean readBoolean(String key, Bundle bundle, boolean defValue) {
        if (bundle != null) {
            // A null or empty key returns defValue.
            if (!TextUtils.isEmpty(key)) return bundle.getBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * We use this aux method when we restore the saved instance state from the bundle.
     */
    private void onReady() {
        // Get the host name and port number
        Uri uri = Uri.parse(this.cameraUrl);
        this.host = uri.getHost();
        this.port = (uri.getPort() != -1) ? String.valueOf(uri.getPort()) : "";
    }

    /**
     * Similar to restoreState(Bundle), but that takes its values from the arguments Bundle.
     *
     * @param arguments Bundle instance
     */
    protected void restoreFromArguments(Bundle arguments) {
        restoreState(arguments);
    }

    protected boolean isNetworkConnected() {
        // Before onAttach the manager is null, and that counts as offline.
        NetworkInfo networkInfo = (this.connectivityManager != null) ?
                this.connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Set the arguments for this fragment after creation.
     *
     * @param args camera URL, token app key, token app login, camera user key,
     *             camera password key, direct play flag
     */
    void setCameraArguments(String... args) {
        Bundle bundle = new Bundle();
        // Needs exactly six values; otherwise the bundle stays empty, restoring from it finds no
        // direct play flag, and the restore is discarded.
        if (args != null && args.length == 6) {
            bundle.putString(CAMERA_URL_KEY, args[0]);
            bundle.putString(APP_KEY_KEY, args[1]);
            bundle.putString(LOGIN_USER_KEY, args[2]);
            bundle.putString(CAMERA_USER_KEY, args[3]);
            bundle.putString(CAMERA_PWD_KEY, args[4]);
            bundle.putString(DIRECT_PLAY_KEY, args[5]);
        }
        setArguments(bundle);
    }

    /**
     * Timeout handler; the task holds the fragment through a weak reference.
     */
    protected Handler handler = new Handler();
    protected Runnable timeoutTask = new TimeoutTask(this);

    /**
     * A static class holding a weak reference, so a pending timeout does not keep a discarded
     * fragment alive.
     */
    protected static class TimeoutTask implements Runnable {

        private WeakReference<BasePlayerFragment> ownerRef;

        TimeoutTask(BasePlayerFragment owner) {
            this.ownerRef = new WeakReference<BasePlayerFragment>(owner);
        }

        @Override
        public void run() {
            BasePlayerFragment owner = this.ownerRef.get();
            if (owner != null) {
                // If playing, reportError turns this failure into a network check instead of an
                // error report.
                owner.reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
            }
        }
    }

    /**
     * Listen to media player events relevant to this fragment.
     */
    interface PlayerEventListener extends
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnVideoSizeChangedListener{
        // Left blank intentionally
    }

    /**
     * Surface handler listener.
     */
    public interface SurfaceCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();
    }

    /**
     * Listen for surface changes and notify controller.
     */
    protected SurfaceCallback surfaceCallback = new SurfaceCallback() {
        @Override
        public void onSurfaceCreated() {
            // paused becomes true when the surface is created and false when it is destroyed.
            lifecycleFlags.setPaused(true);
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        reportIfOffline();
                    } catch (Exception e) {
                        if (debug) Log.w(TAG, "Error sending status to parent fragment", e);
                    }
                }
            });
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            onSurfaceSizeChanged(width, height);
            // Re-applies the current scale after the surface size changes.
            if (zoomMath != null) zoomMath.setScale(zoomMath.getScale());
        }

        @Override
        public void onSurfaceDestroyed() {
            lifecycleFlags.setPaused(false);
        }
    };
}
