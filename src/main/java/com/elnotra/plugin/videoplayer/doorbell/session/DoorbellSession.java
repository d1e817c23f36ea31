/*
 * Runs a two-way doorbell audio ("talk") session for one camera item as a state machine.
 * Transition requests enter through onSessionStateChanged and are forwarded to the controller. The
 * state itself is only written by mSessionListener, which init registers on that controller, and
 * which updates the UI, submits the audio-init request and starts or stops keep-alive and release
 * traffic. Camera item updates, video and audio status callbacks, permission results and button
 * clicks push further transitions. A Handler made in init sequences the keep-alive, release and
 * abort runnables, and a retry executor tries to restore upstream audio after errors.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.BaseDoorbellController;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.DoorbellSessionStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.upload.AudioUpstreamRetryExecutor;
import com.elnotra.plugin.videoplayer.doorbell.audio.upload.AudioUpstreamRetryStep;
import com.elnotra.plugin.videoplayer.doorbell.audio.upload.BaseAudioUpstreamRetryProtocol;
import com.elnotra.plugin.videoplayer.doorbell.rra.model.group.camera.response.AudioInitResponse;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannel;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.DataListener;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.RRARequest;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.Response;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.model.Command;
import com.elnotra.plugin.videoplayer.network.model.Params;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItemCommands;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.State;
import com.elnotra.plugin.videoplayer.network.request.IcAudioInitRequest;
import com.elnotra.plugin.videoplayer.ui.view.CameraViewPager;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

import java.util.HashMap;
import java.util.Map;

/**
 * Session for one camera item, built with that item's id, pairing the base upstream-audio session
 * with a BaseDoorbellController and the AudioInitResponse returned by the camera's audio-init
 * command.
 */
public class DoorbellSession extends AudioUpstreamCameraSession<String, BaseDoorbellController, AudioInitResponse> {

    private static final String TAG = DoorbellSession.class.getName();

    // minimum time-out limit used for keep-alive session handling
    private static final long TIMEOUT_SECONDS_THRESHOLD = 6;
    // milliseconds conversion
    private static final long MS = 1000;
    /**
     * Delay in milliseconds before the first retry step after an upstream audio error.
     */
    private static final long INITIAL_REQUEST_DELAY = 500;
    /**
     * Delay in milliseconds before switching to ABORTING when the camera offers no audioRelease
     * command to send.
     */
    private static final long ABORT_REQUEST_DELAY = 500;
    /**
     * Delays of the second and third retry steps, so retries run 500, 1000 and 2000 ms apart
     * before the final release step.
     */
    private static final long SECONDARY_ATTEMPT_DELAY = 1000;
    private static final long TERTIARY_ATTEMPT_DELAY = 2000;
    // offset for computing the keep-alive window
    private static final long KEEP_ALIVE_LARGE_OFFSET = 5;
    /**
     * Used when the timeout is at most the threshold, e.g. a 6 s timeout gives a 6 - 1 = 5 s
     * window.
     */
    private static final long KEEP_ALIVE_SMALL_OFFSET = 1;
    // maximum keep-alive request fails
    private static final long MAX_KEEP_ALIVE_REQUEST_FAILS = 2;
    /**
     * Reply of the audio-init command. It is set on INITIALIZE_RESPONSE or through
     * setAudioInitResponse, and cleared once a release request is submitted. While it is null, no
     * keep-alive or release request is sent.
     */
    private AudioInitResponse mAudioInitResponse;
    /**
     * This listener is registered on the controller in init, and onSessionStateChanged forwards
     * every request to that controller. A repeated state returns at once, so each case runs once
     * per change. UI work is posted to mBtnStartSession so it runs on that view's thread, while
     * flags, keep-alive and retry handling run on the calling thread. An exception is logged and
     * leaves the new state already stored.
     */
    private DoorbellSessionStateListener mSessionListener = new DoorbellSessionStateListener() {
        @Override
        public void onSessionStateChanged(final STATE state) {
            if(mSessionState == state) {
                return;
            }
            try {
                // The previous state lets INITIALIZE_RESPONSE tell whether the reply came in after
                // teardown had begun.
                final STATE prevState = mSessionState;
                // The state is stored before the switch, so everything the cases call, such as
                // onError or showCameraStateIfRequired, already sees the new state.
                mSessionState = state;
                switch (state) {
                    // A retry is in progress: the mic and End buttons are hidden while upstream
                    // audio is being restored, and the Talk button is left as it is.
                    case AUDIO_UPLOAD_RETRY:
                        if (mBtnStartSession != null) {
                            mBtnStartSession.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mFabMic != null) {
                                        mFabMic.setVisibility(View.INVISIBLE);
                                    }

                                    if (mBtnEndSession!= null) {
                                        mBtnEndSession.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                        break;
                    // A permission request and idle share one reset of the controls, after which
                    // initAudioControls decides whether Talk is enabled or an error is shown.
                    case REQUEST_PERMISSION:
                    case IDLE:
                        mBtnStartSession.post(new Runnable() {
                            @Override
                            public void run() {
                                showAudioDownstreamControls(true);
                                showAudioUpstreamControls(true);
                                mBtnEndSession.setVisibility(View.INVISIBLE);
                                mFabMic.setVisibility(View.INVISIBLE);
                                mViewPager.setSwipeEnabled(true);
                                initAudioControls();
                            }
                        });
                        break;
                    // The flag is set first so that initAudioControls, the retry steps and an
                    // incoming INITIALIZED all refuse to proceed during teardown.
                    case RELEASING:
                        mIsReleasing = true;
                        if (mController != null) {
                            mController.playAudioUpstream(false);
                        }
                        // hide audio upstream controls immediately
                        if (mBtnStartSession != null && !isAborting()) {
                            mBtnStartSession.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBtnStartSession.setVisibility(View.INVISIBLE);
                                    mBtnEndSession.setVisibility(View.INVISIBLE);
                                    mFabMic.setVisibility(View.INVISIBLE);
                                    mFabMic.setSelected(false);
                                    showError(false, SESSION_ERROR.UNAVAILABLE);
                                }
                            });
                        }
                        // Despite its name, this queues mReleaseRunnable, which drops pending
                        // handler work and sends the audioRelease request.
                        stopKeepAlive();
                        break;
                    // Local teardown used when no release command can be sent. The retry chain is
                    // stopped first so that none of its steps can reopen upstream audio.
                    case ABORTING:
                        mIsAborting = true;
                        stopAudioUpstreamRetryProtocol();
                        if (mController != null) {
                            mController.playAudioUpstream(false);
                        }
                        if (mBtnStartSession != null) {
                            mBtnStartSession.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playAudioUpstream(false);

                                        // Controls are restored only for the visible session.
                                        // After a video error, the Talk and speaker buttons stay
                                        // hidden until a live stream plays again.
                                        if (isActive()) {
                                            if (!mVideoError) {
                                                initAudioControls();
                                                mBtnStartSession.setVisibility(View.VISIBLE);
                                                mFabSpeaker.setVisibility(View.VISIBLE);
                                            }
                                            mBtnEndSession.setVisibility(View.INVISIBLE);
                                            mFabMic.setVisibility(View.INVISIBLE);
                                            mConnectingScreen.setVisibility(View.GONE);
                                            mViewPager.setSwipeEnabled(true);
                                            mConnectingScreen.setVisibility(View.GONE);
                                            int overlayVisibility = mNavigationOverlay.getVisibility();
                                            if (overlayVisibility == View.VISIBLE) {
                                                mTabIndicator.setVisibility(overlayVisibility);
                                            }
                                            mBottomBar.setVisibility(View.VISIBLE);
                                            mBtnCapture.setVisibility(View.VISIBLE);
                                            mBtnBack.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        Log.w(TAG, "DBC: error initializing UI for ABORTING state", e);
                                    }
                                }
                            });
                        }
                        // Queues the release as well, which sendAudioReleaseRequest skips once no
                        // init response is held.
                        stopKeepAlive();
                        showCameraStateIfRequired();
                        break;
                    // Both teardown flags are cleared so a new session may start, and the retry
                    // chain is stopped.
                    case RELEASED:
                        mIsReleasing = false;
                        mIsAborting = false;
                        stopAudioUpstreamRetryProtocol();
                        mBtnStartSession.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playAudioUpstream(false);
                                    if (isActive()) {
                                        if (!mVideoError) {
                                            initAudioControls();
                                            mBtnStartSession.setVisibility(View.VISIBLE);
                                            mFabSpeaker.setVisibility(View.VISIBLE);
                                        }
                                        mBtnEndSession.setVisibility(View.INVISIBLE);
                                        mFabMic.setVisibility(View.INVISIBLE);
                                        mConnectingScreen.setVisibility(View.GONE);
                                        mViewPager.setSwipeEnabled(true);
                                        mConnectingScreen.setVisibility(View.GONE);
                                        int overlayVisibility = mNavigationOverlay.getVisibility();
                                        if (overlayVisibility == View.VISIBLE) {
                                            mTabIndicator.setVisibility(overlayVisibility);
                                        }
                                        mBottomBar.setVisibility(View.VISIBLE);
                                        mBtnCapture.setVisibility(View.VISIBLE);
                                        mBtnBack.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Log.w(TAG, "DBC: error initializing UI for RELEASED state", e);
                                }
                            }
                        });
                        // The release is only queued while an init response is still held.
                        if (mAudioInitResponse != null) {
                            stopKeepAlive();
                        }
                        showCameraStateIfRequired();
                        break;
                    // Session fully off. Unlike RELEASED, the Talk button is hidden through
                    // showAudioUpstreamControls(false), and any held init response is released.
                    case NONE:
                        mIsReleasing = false;
                        mIsAborting = false;
                        mBtnStartSession.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playAudioUpstream(false);
                                    showAudioUpstreamControls(false);
                                    mBtnEndSession.setVisibility(View.INVISIBLE);
                                    mFabMic.setVisibility(View.INVISIBLE);
                                    mViewPager.setSwipeEnabled(true);
                                    mConnectingScreen.setVisibility(View.GONE);
                                    int overlayVisibility = mNavigationOverlay.getVisibility();
                                    if (overlayVisibility == View.VISIBLE) {
                                        mTabIndicator.setVisibility(overlayVisibility);
                                    }
                                    mBottomBar.setVisibility(View.VISIBLE);
                                    mBtnBack.setVisibility(View.VISIBLE);
                                    mConnectingScreen.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    // the UI reset is best effort
                                }
                            }
                        });
                        stopKeepAlive();
                        showCameraStateIfRequired();
                        break;
                    // Shows the connecting screen, locks paging and submits the audio-init
                    // request. The reply arrives through AudioInitListener as INITIALIZE_RESPONSE,
                    // while an init request whose retries run out moves the session to RELEASING.
                    case INITIALIZING:
                        hideCameraState();
                        mBtnStartSession.post(new Runnable() {
                            @Override
                            public void run() {
                                // hide audio upstream controls immediately
                                if (mBtnStartSession != null) {
                                    mBtnStartSession.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        if (mCameraItem != null) {
                            try {
                                if (mConnectingScreen != null) {
                                    mConnectingScreen.setVisibility(View.VISIBLE);
                                }
                                // These views are changed on the calling thread rather than
                                // posted, unlike the Talk button above.
                                mBottomBar.setVisibility(View.GONE);
                                mTabIndicator.setVisibility(View.GONE);
                                mBtnCapture.setVisibility(View.INVISIBLE);
                                mBtnBack.setVisibility(View.INVISIBLE);
                                if (mConnectingScreen != null) {
                                    mConnectingScreen.setVisibility(View.VISIBLE);
                                }
                                mViewPager.setSwipeEnabled(false);
                                CameraItemCommands commands = mCameraItem.getCommands();
                                if (commands != null) {
                                    Command audioInitCmd = commands.getAudioInitialize();
                                    if (audioInitCmd != null) {
                                        IcAudioInitRequest req = new IcAudioInitRequest
                                                .Builder(audioInitCmd)
                                                .errorListener(mAudioInitErrorListener)
                                                .build();

                                        // The listener later looks the session up in
                                        // SessionService by this camera item id.
                                        NetworkEngine.getInstance().submit(req, new AudioInitListener(mCameraItem.getId()));
                                    }
                                }
                            } catch (Exception e){
                                Log.w(TAG, "DBC: error initializing UI for INITIALIZING state", e);
                            }
                        }
                        break;
                    // Keeps the init response carried by the state. If the previous state was a
                    // teardown state, the new upstream channel is released straight away, because
                    // stopKeepAlive queues the release.
                    case INITIALIZE_RESPONSE:
                        mAudioInitResponse = (AudioInitResponse) state.getParcelable("audio_init_response");
                        switch (prevState) {
                            case ABORTING:
                            case RELEASING:
                            case RELEASED:
                                stopKeepAlive();
                                break;
                            default:
                                break;
                        }
                        break;
                    // The mic and the keep-alive loop are already handled in onSessionStateChanged
                    // before this case runs; here only downstream controls and the End button are
                    // turned on.
                    case INITIALIZED:
                        if (mBtnStartSession != null) {
                            mBtnStartSession.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBtnEndSession != null) {
                                        enableAudioDownstreamControls(true);
                                        mBtnEndSession.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                        break;
                }
            } catch (Exception e){
                Log.w(TAG, "DBC: Could not handle session state change: ", e);
            }
        }
    };
    /**
     * Only exhausted retries count. Both startKeepAlive and stopKeepAlive reset the counter, so
     * the second exhausted keep-alive within one keep-alive run moves the session to RELEASED.
     * Because the check is ==, any later failure does not repeat it.
     */
    private Request.ErrorListener mKeepAliveRequestErrorListener = new Request.ErrorListener() {
        @Override
        public void onException(Exception e) {
        }

        @Override
        public void onRetriesExhausted() {
            mKeepAliveRequestFails++;

            if (mKeepAliveRequestFails == MAX_KEEP_ALIVE_REQUEST_FAILS) {
                onSessionStateChanged(STATE.RELEASED);
            }
        }

        @Override
        public void onStatusError(int status) {
        }

        @Override
        public void onTimeout() {
        }
    };
    /**
     * A release that times out is treated as finished, and the session moves to RELEASED.
     */
    private Request.ErrorListener mAudioReleaseErrorListener = new Request.ErrorListener() {
        @Override
        public void onException(Exception e) {
        }

        @Override
        public void onRetriesExhausted() {
        }

        @Override
        public void onStatusError(int status) {
        }

        @Override
        public void onTimeout() {
            onSessionStateChanged(STATE.RELEASED);
        }
    };
    /**
     * An init request that exhausts its retries moves the session to RELEASING, which queues a
     * release.
     */
    private Request.ErrorListener mAudioInitErrorListener = new Request.ErrorListener() {
        @Override
        public void onException(Exception e) {
        }

        @Override
        public void onRetriesExhausted() {
            onSessionStateChanged(STATE.RELEASING);
        }

        @Override
        public void onStatusError(int status) {
        }

        @Override
        public void onTimeout() {
        }
    };
    /**
     * Copied from TimelineSession in init and joined by constructRequestUrl.
     */
    private String mActionURI;
    private String mBaseUrl;
    private Button mBtnEndSession;
    private Button mBtnStartSession;
    private STATE mSessionState = STATE.NONE;
    private boolean mIsAborting;
    private boolean mIsReleasing;
    /**
     * A copy of the timeline headers, sent with every keep-alive and release request.
     */
    private Map<String, String> mRequestHeaders;
    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the calling
     * thread's Looper. Before init it is null, and keep-alive, release and abort scheduling do
     * nothing.
     */
    private Handler mHandler;
    private int mKeepAliveRequestFails;
    /**
     * The runnable removes its own pending post, so at most one copy is ever queued. It then sends
     * a keep-alive and reschedules itself one window later while an init response is held. A
     * window of zero or less (a timeout of 1 s or less) ends the loop after this send.
     */
    private Runnable mKeepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.removeCallbacks(this);
                sendAudioKeepAliveRequest();
                if (mAudioInitResponse != null) {
                    long delay = generateKeepAliveWindow();
                    if (delay > 0) {
                        mHandler.postDelayed(this, delay);
                    }
                } else {
                    Log.e(TAG, "The Audio Init is not set, but the keep alive mechanism was started. Inconsistent state, not posting any keep alive requests");
                }
            }
        }
    };
    /**
     * Clears all pending handler work, keep-alive included, before sending the release. When a
     * second release is queued, the first run removes it. The first run also clears
     * mAudioInitResponse, so any later run returns early.
     */
    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            removeHandlerCallbacks();
            sendAudioReleaseRequest();
        }
    };
    /**
     * Posted with ABORT_REQUEST_DELAY when the camera offers no release command.
     */
    private Runnable mAbortRunnable = new Runnable() {
        @Override
        public void run() {
            onSessionStateChanged(STATE.ABORTING);
        }
    };
    private AudioUpstreamCameraSession.InstanceState mSavedInstanceState = new AudioUpstreamCameraSession.InstanceState();
    /**
     * Built on the first upstream error in onError and reused until stopAudioUpstreamRetryProtocol
     * quits it and sets it to null.
     */
    private AudioUpstreamRetryExecutor mAudioUploadFallbackExecutor;
    private View mBottomBar;
    private View mConnectingScreen;
    private View mTabIndicator;
    private View mBtnBack;
    private CameraViewPager mViewPager;
    /**
     * Set by the video onError and cleared when a live stream plays. While it is set, RELEASED and
     * ABORTING keep the Talk and speaker buttons hidden.
     */
    private boolean mVideoError;

    DoorbellSession(String cameraItemId) {
        super(cameraItemId);
    }

    /**
     * Direct-response commands go to base + "/" + action, and other commands put the action URI in
     * between with no separator before the action. For example, with base "B", action URI "u" and
     * action "ka", a direct command gives "B/ka" and any other gives "B/uka".
     */
    private String constructRequestUrl(Command commandFromDevice) {
        StringBuilder urlBuilder = new StringBuilder();
        if (commandFromDevice.isDirectResponse()) {
            urlBuilder.append(mBaseUrl).append("/");
        } else {
            urlBuilder.append(mBaseUrl).append("/").append(mActionURI);
        }
        urlBuilder.append(commandFromDevice.getAction());
        return urlBuilder.toString();
    }

    /**
     * Both callers check that mAudioInitResponse is not null first. A timeout above 6 s leaves a 5
     * s margin, e.g. 30 gives 25 and so 25000 ms. A timeout of 2 to 6 s leaves 1 s, e.g. 6 gives
     * 5000 ms. A timeout of 1 or less keeps -1, giving -1000 ms, which the keep-alive runnable
     * treats as "do not post again".
     */
    private long generateKeepAliveWindow() {
        long window = -1;

        if(mAudioInitResponse.getTimeoutSeconds() > TIMEOUT_SECONDS_THRESHOLD) {
            window = mAudioInitResponse.getTimeoutSeconds() - KEEP_ALIVE_LARGE_OFFSET;
        } else if(mAudioInitResponse.getTimeoutSeconds() - KEEP_ALIVE_SMALL_OFFSET > 0){
            window = mAudioInitResponse.getTimeoutSeconds() - KEEP_ALIVE_SMALL_OFFSET;
        }

        return window * MS;
    }

    /**
     * An IDLE extra whose idle_is_audio_channel flag is false reports AUDIO_UNAVAILABLE and
     * enables nothing. Otherwise Talk is enabled only when the camera offers audioInit, has at
     * least one free audio stream and no teardown is running. Every other outcome, including any
     * exception, reports UNAVAILABLE. The method touches views directly, so callers off the main
     * thread use initAudioControlsOnUiThread.
     */
    private void initAudioControls() {
        try {
            // STATE.IDLE is an enum constant, so its extra is seen by every session; dispose
            // clears it.
            Bundle extras = STATE.IDLE.getExtra();
            if (extras != null && !extras.getBoolean("idle_is_audio_channel")) {
                onError(SESSION_ERROR.AUDIO_UNAVAILABLE);
                return;
            }
            enableAudioDownstreamControls(true);
            showError(false, SESSION_ERROR.AUDIO_UNAVAILABLE);
            if (mCameraItem != null) {
                CameraItemCommands cmds = mCameraItem.getCommands();
                boolean downstreamAudioAvailable = cmds != null && cmds.getAudioInitialize() != null && mCameraItem.getState().getAudioStreamsAvailable() > 0 && !mIsReleasing && !isAborting();
                if (downstreamAudioAvailable) {
                    showError(false, SESSION_ERROR.UNAVAILABLE);
                    mBtnStartSession.setEnabled(true);
                    return;
                }
                onError(SESSION_ERROR.UNAVAILABLE);
            } else {
                onError(SESSION_ERROR.UNAVAILABLE);
            }
        } catch (Exception e){
            Log.w(TAG, "DBC: Could not properly set the 'Talk' btn's enabled state", e);
            onError(SESSION_ERROR.UNAVAILABLE);
        }
    }

    /**
     * Runs at once on the main thread and otherwise posts to mUiHandler. When there is no UI
     * handler, the call is dropped.
     */
    private void initAudioControlsOnUiThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initAudioControls();
        } else {
            if (mUiHandler != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initAudioControls();
                    }
                });
            }
        }
    }

    /**
     * The End button stays hidden until INITIALIZED, and a click requests RELEASING. A null
     * context leaves the button unconfigured.
     */
    private void initBtnEndSession(final Context context, String text) {
        if (context == null) {
            return;
        }
        mBtnEndSession.setVisibility(View.INVISIBLE);
        mBtnEndSession.setText(text);
        mBtnEndSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSessionStateChanged(STATE.RELEASING);
            }
        });
    }

    /**
     * With RECORD_AUDIO granted and an audioInit command present, a click requests INITIALIZING.
     * Without the permission it requests REQUEST_PERMISSION. A missing camera item or missing
     * commands are only logged.
     */
    private void initBtnStartSession(Context context, String text) {
        if (context == null) {
            return;
        }
        mBtnStartSession.setVisibility(View.INVISIBLE);
        mBtnStartSession.setText(text);
        mBtnStartSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCameraItem != null) {
                    if (isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        CameraItemCommands commands = mCameraItem.getCommands();
                        if (commands != null) {
                            if (commands.getAudioInitialize() != null) {
                                onSessionStateChanged(STATE.INITIALIZING);
                            } else {
                                Log.e(TAG, "DBC: Can't init session. No 'audioInit' command available");
                            }
                        } else {
                            Log.e(TAG, "DBC: Can't init session. No commands available");
                        }
                    } else {
                        onSessionStateChanged(STATE.REQUEST_PERMISSION);
                    }
                } else {
                    Log.e(TAG, "DBC: Can't init session. Camera Item is null");
                }
            }
        });
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
        return isPermissionGranted;
    }

    /**
     * Action of each retry step: AUDIO_UPLOAD_RETRY hides the mic and End buttons, then upstream
     * playback restarts. It is skipped during abort or release so that a stale step cannot reopen
     * audio.
     */
    private void reestablishAudioUpstreamSession(int retryAttemptCount) {
        if (!isAborting() && !mIsReleasing) {
            onSessionStateChanged(STATE.AUDIO_UPLOAD_RETRY);
            playAudioUpstream(true);
        }
    }

    /**
     * Final step of the retry chain. It moves to RELEASING and then posts LOST_AUDIO_CONNECTION
     * onto the view's thread, unless teardown is already under way.
     */
    private void releaseAudioUpstreamSession() {
        if (!isAborting() && !mIsReleasing) {
            onSessionStateChanged(STATE.RELEASING);
            if (mBtnStartSession != null) {
                mBtnStartSession.post(new Runnable() {
                    @Override
                    public void run() {
                        onError(SESSION_ERROR.LOST_AUDIO_CONNECTION);
                    }
                });
            }
        }
    }

    /**
     * A null token removes every pending runnable and message on this handler, whether keep-alive,
     * release or abort.
     */
    private void removeHandlerCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends one keep-alive for the current audio stream; nothing is sent without an init response
     * or an audioKeepalive command. The stream id comes from the init response and is added only
     * when the command's params declare audioStreamId. An exception, such as from null commands,
     * is only logged, and failures are counted by mKeepAliveRequestErrorListener.
     */
    private void sendAudioKeepAliveRequest() {
        if (mAudioInitResponse == null) {
            return;
        }
        try {
            Command commandFromDevice = mCameraItem.getCommands().getAudioKeepalive();
            if (commandFromDevice == null) {
                Log.w(TAG, "DBC: no audioKeepAlive cmd available yet");
                return;
            }
            Params params = commandFromDevice.getParams();
            RRARequest.Builder req = new RRARequest
                    .Builder(commandFromDevice)
                    .endpoint(constructRequestUrl(commandFromDevice))
                    .errorListener(mKeepAliveRequestErrorListener)
                    .headers(mRequestHeaders);

            if (params != null && params.getAudioStreamId() != null) {
                Map<String, String> map = new ArrayMap<>();
                map.put("audioStreamId", mAudioInitResponse.getAudioStreamId());
                req.params(map);
            }

            NetworkEngine.getInstance().submit(req.build());
        } catch (Exception e){
            Log.e(TAG, "DBC: Couldn't send 'audioKeepAlive' request", e);
        }
    }

    /**
     * When the camera offers no release command, ABORTING follows after 500 ms. After a submit,
     * the init response is cleared so keep-alives stop and later release runs return early. If an
     * exception is thrown first, the response is kept.
     */
    private void sendAudioReleaseRequest() {
        if (mAudioInitResponse == null) {
            return;
        }
        try {
            Command commandFromDevice = mCameraItem.getCommands().getAudioRelease();
            if (commandFromDevice == null) {
                Log.w(TAG, "DBC: no audioRelease cmd available yet");
                if (mHandler != null) {
                    mHandler.postDelayed(mAbortRunnable, ABORT_REQUEST_DELAY);
                }
                return;
            }
            Params params = commandFromDevice.getParams();
            RRARequest.Builder req = new RRARequest
                    .Builder(commandFromDevice)
                    .endpoint(constructRequestUrl(commandFromDevice))
                    .errorListener(mAudioReleaseErrorListener)
                    .headers(mRequestHeaders);

            if (params != null && params.getAudioStreamId() != null) {
                Map<String, String> map = new ArrayMap<>();
                map.put("audioStreamId", mAudioInitResponse.getAudioStreamId());
                req.params(map);
            }

            NetworkEngine.getInstance().submit(req.build());
            mAudioInitResponse = null;
        } catch (Exception e) {
            Log.e(TAG, "DBC: Couldn't send 'audioRelease' request", e);
        }
    }

    /**
     * Quitting and nulling the executor makes the next upstream error in onError build a fresh
     * retry chain.
     */
    private void stopAudioUpstreamRetryProtocol() {
        if (mAudioUploadFallbackExecutor != null) {
            mAudioUploadFallbackExecutor.quit();
            mAudioUploadFallbackExecutor = null;
        }
    }

    /**
     * Delegates to the controller and does nothing while no controller exists; remove behaves the
     * same way.
     */
    @Override
    public void add(DoorbellSessionStateListener l) {
        if (mController != null) {
            mController.add(l);
        }
    }

    /**
     * The retry chain stops before the base disposal runs. The shared IDLE extra is cleared so it
     * cannot affect another session.
     */
    @Override
    public void dispose() {
        stopAudioUpstreamRetryProtocol();
        super.dispose();
        // reset the session extras
        STATE.IDLE.putExtra(null);
    }

    /**
     * Beyond the base behaviour, this also enables or disables the Talk button itself.
     */
    @Override
    public void enableAudioUpstreamControls(boolean enable) {
        super.enableAudioUpstreamControls(enable);
        if (mBtnStartSession != null) {
            mBtnStartSession.setEnabled(enable);
        }
    }

    @Override
    public AudioInitResponse getAudioInitResponse() {
        return mAudioInitResponse;
    }

    /**
     * Returns a new controller on each call.
     */
    @Override
    protected BaseDoorbellController getController() {
        return new BaseDoorbellController();
    }

    @Override
    public AudioUpstreamRetryStep getCurrentStep() {
        return super.getCurrentStep();
    }

    /**
     * Returns early on a null activity, which leaves views, handler and URLs null. The views are
     * looked up before the buttons are set up because the set-up methods use the fields.
     * mSessionListener is registered before super.init runs.
     */
    @Override
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }

        // Labels are looked up by key in VPPStrings, with the bundled string resource as the
        // fallback.
        final String btnTalkText = VPPStrings.getInstance().getString("STR.CAMERA.SESSION.TALK", activity.getString(R.string.doorbell_talk));
        final String btnEndText = VPPStrings.getInstance().getString("STR.CAMERA.SESSION.END", activity.getString(R.string.doorbell_end));
        mHandler = new Handler();
        mBottomBar = activity.findViewById(R.id.bottomBar);
        mTabIndicator = activity.findViewById(R.id.tabIndicator);
        mBtnCapture = activity.findViewById(R.id.buttonCapture);
        mBtnBack = activity.findViewById(R.id.buttonBack);
        mConnectingScreen = activity.findViewById(R.id.connectingScreen);
        mViewPager = (CameraViewPager) activity.findViewById(R.id.pager);
        mBtnStartSession = (Button) activity.findViewById(R.id.btnStartSession);
        initBtnStartSession(activity, btnTalkText);
        mBtnEndSession = (Button) activity.findViewById(R.id.btnEndSession);
        initBtnEndSession(activity, btnEndText);
        mController.add(mSessionListener);
        final TimelineSession timeline = TimelineSession.getInstance();
        mBaseUrl = timeline.getServerUrl();
        mActionURI = timeline.getActionURI();
        // A copy, so later changes to the timeline's header map are not picked up.
        mRequestHeaders = new HashMap<>(timeline.getHeaders());
        super.init(activity);
    }

    public boolean isAborting() {
        return mIsAborting;
    }

    public boolean isReleasing() {
        return mIsReleasing;
    }

    /**
     * Drives the state machine from the audio commands the camera offers. With no audioInit but
     * both keepalive and release, the camera holds a running upstream session. With all three
     * missing, no session can be made. With audioInit and free streams, an earlier session has
     * ended. Null items, inactive sessions and missing commands or state are ignored, and
     * "Offline" ends the session with NONE.
     */
    @Override
    protected void onCameraItemChanged(CameraItem newState) {
        super.onCameraItemChanged(newState);
        if (newState == null || !isActive()) {
            return;
        }
        // check if we have the commands and state that we need
        CameraItemCommands cmds = newState.getCommands();
        if (cmds == null || newState.getState() == null) {
            return;
        }
        String statusText = newState.getState().getStatusTxt();
        if ("Offline".equalsIgnoreCase(statusText)) {
            onSessionStateChanged(STATE.NONE);
            return;
        }
        try {
            switch (mSessionState) {
                // While connecting, the keepalive and release pair confirms the session as
                // INITIALIZED. All three missing means the camera refused, which is reported as
                // maximum sessions reached.
                case INITIALIZING:
                case INITIALIZE_RESPONSE:
                case AUDIO_UPLOAD_RETRY:
                    if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() != null && cmds.getAudioRelease() != null) {
                        onSessionStateChanged(STATE.INITIALIZED);
                        break;
                    } else if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() == null && cmds.getAudioRelease() == null) {
                        onError(SESSION_ERROR.DBC_MAX_SESSIONS_REACHED);
                        onSessionStateChanged(STATE.RELEASED);
                        break;
                    }
                    break;
                // In NONE or IDLE, a running session the camera still offers is released, and IDLE
                // also refreshes the Talk button.
                case NONE:
                    if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() != null && cmds.getAudioRelease() != null) {
                        stopKeepAlive();
                    }
                    break;
                case IDLE:
                    if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() != null && cmds.getAudioRelease() != null) {
                        stopKeepAlive();
                    }
                    initAudioControlsOnUiThread();
                    break;
                // In a live session, audioInit coming back with free streams means the camera
                // ended the session.
                case INITIALIZED:
                    if (newState.getState().getAudioStreamsAvailable() > 0 && cmds.getAudioInitialize() != null) {
                        onSessionStateChanged(STATE.RELEASED);
                    } else if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() == null && cmds.getAudioRelease() == null) {
                        Log.e(TAG, "DBC: Inconsistent state: received no audio cmds during an active audio session");
                        onSessionStateChanged(STATE.RELEASED);
                    }
                    break;
                // During teardown, completion (audioInit back with free streams, or all commands
                // gone) gives RELEASED. While a release command is still offered, the release is
                // sent again.
                case RELEASING:
                    if (newState.getState().getAudioStreamsAvailable() > 0 && cmds.getAudioInitialize() != null) {
                        onSessionStateChanged(STATE.RELEASED);
                    } else if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() == null && cmds.getAudioRelease() == null) {
                        onSessionStateChanged(STATE.RELEASED);
                    } else {
                        if (cmds.getAudioRelease() != null) {
                            stopKeepAlive();
                        }
                    }
                    break;
                case ABORTING:
                    if (newState.getState().getAudioStreamsAvailable() > 0 && cmds.getAudioInitialize() != null) {
                        onSessionStateChanged(STATE.RELEASED);
                    } else if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() == null && cmds.getAudioRelease() == null) {
                        onSessionStateChanged(STATE.RELEASED);
                    } else {
                        if (cmds.getAudioRelease() != null) {
                            stopKeepAlive();
                        }
                    }
                    break;
                // After release, a session the camera still offers refreshes the controls and is
                // released again, while audioInit alone or no commands at all return to IDLE.
                case RELEASED:
                    if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() != null && cmds.getAudioRelease() != null) {
                        initAudioControlsOnUiThread();
                        stopKeepAlive();
                    } else if (cmds.getAudioInitialize() != null && cmds.getAudioKeepalive() == null && cmds.getAudioRelease() == null) {
                        onSessionStateChanged(STATE.IDLE);
                    } else if (cmds.getAudioInitialize() == null && cmds.getAudioKeepalive() == null && cmds.getAudioRelease() == null) {
                        onSessionStateChanged(STATE.IDLE);
                    }
                    break;
            }
        } catch (Exception e){
            Log.w(TAG, "DBC: Could not handle session state", e);
        }
    }

    /**
     * Ordinals are positions in STATE, so reordering that enum changes which states hold back
     * camera state updates. The showCameraStateIfRequired overrides use the same set.
     */
    @Override
    protected void onCameraStateChanged(State s) {
        // session state ordinals 2, 3, 4, 5 and 7 keep the camera state untouched
        switch (mSessionState.ordinal()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                break;
            default:
                super.onCameraStateChanged(s);
                break;
        }
    }

    /**
     * Upstream audio errors are ignored in idle and teardown states. Otherwise upstream playback
     * stops, LOST_AUDIO_CONNECTION is posted, and the error goes to the retry executor, which is
     * created and started on the first error.
     */
    @Override
    public void onError(VideoPlayerInterfaces.AudioErrorCode code) {
        switch (mSessionState) {
            case NONE:
            case IDLE:
            case RELEASING:
            case RELEASED:
            case ABORTING:
            case REQUEST_PERMISSION:
                break;
            default:
                playAudioUpstream(false);
                if (mBtnStartSession != null) {
                    mBtnStartSession.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(SESSION_ERROR.LOST_AUDIO_CONNECTION);
                        }
                    });
                }
                if( mAudioUploadFallbackExecutor == null) {
                    // The steps wait 500, 1000 and 2000 ms and each tries to restore upstream
                    // audio. They are linked through setFailStep, ending in a step without delay
                    // that releases the session.
                    AudioUpstreamRetryStep first = new AudioUpstreamRetryStep(INITIAL_REQUEST_DELAY) {
                        @Override
                        public void run() {
                            reestablishAudioUpstreamSession(1);
                        }
                    };
                    AudioUpstreamRetryStep second = first.setFailStep(new AudioUpstreamRetryStep(SECONDARY_ATTEMPT_DELAY) {
                        @Override
                        public void run() {
                            reestablishAudioUpstreamSession(2);
                        }
                    });
                    AudioUpstreamRetryStep last = second.setFailStep(new AudioUpstreamRetryStep(TERTIARY_ATTEMPT_DELAY) {
                        @Override
                        public void run() {
                            reestablishAudioUpstreamSession(3);
                        }
                    });
                    last.setFailStep(new AudioUpstreamRetryStep() {
                        @Override
                        public void run() {
                            releaseAudioUpstreamSession();
                        }
                    });

                    mAudioUploadFallbackExecutor = new AudioUpstreamRetryExecutor(new BaseAudioUpstreamRetryProtocol(first));
                    mAudioUploadFallbackExecutor.start();
                }

                // Every error in an active state, including the one that created the executor, is
                // passed to it.
                mAudioUploadFallbackExecutor.onError(code);
                break;
        }
    }

    /**
     * Marks the video error, hides the connecting screen and resets the session.
     */
    @Override
    public void onError(VideoPlayerInterfaces.ErrorCode code) {
        mVideoError = true;
        if (mConnectingScreen != null) {
            mConnectingScreen.setVisibility(View.GONE);
        }
        reset();
    }

    /**
     * Pending handler work is cleared first. When a session had reached init, live or retry, a
     * release is queued before NONE. NONE queues another release, which the first run removes, and
     * the base fallback runs last.
     */
    @Override
    protected void onFallback(FallbackChannel l) {
        removeHandlerCallbacks();
        switch (mSessionState) {
            case INITIALIZING:
            case INITIALIZE_RESPONSE:
            case INITIALIZED:
            case AUDIO_UPLOAD_RETRY:
                if (mHandler != null) {
                    mHandler.post(mReleaseRunnable);
                }
                break;
        }
        onSessionStateChanged(STATE.NONE);
        super.onFallback(l);
    }

    /**
     * For a live event, ordinal positions 2 to 4 hide the capture button and position 6 shows it.
     * Clips and pictures end any session with NONE.
     */
    @Override
    public void onHistoryEventSelected(HistoryEvent e) {
        if (e == null) return;
        super.onHistoryEventSelected(e);
        switch (e.getType()) {
            case LIVE:
                // switches on the session state ordinal
                switch (mSessionState.ordinal()) {
                    case 2:
                    case 3:
                    case 4:
                        mBtnCapture.setVisibility(View.INVISIBLE);
                        break;
                    case 6:
                        mBtnCapture.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case CLIP:
            case PIC:
                onSessionStateChanged(STATE.NONE);
                break;
        }
    }

    /**
     * Only RECORD_AUDIO is handled, and upstream playback is stopped. With a non-null activity and
     * no rationale to show according to ActivityCompat, the Talk button is disabled and the
     * rationale UI is shown with true. Otherwise, including when the activity is null, the session
     * returns to IDLE.
     */
    @Override
    public void onPermissionDenied(FragmentActivity activity, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }

        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                playAudioUpstream(false);
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    enableAudioUpstreamControls(false);
                    showRequestPermissionRationale(activity, permission, true);
                } else {
                    onSessionStateChanged(STATE.IDLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The rationale UI is hidden. The session then goes to INITIALIZING when any of the three
     * audio commands is offered, and otherwise to IDLE.
     */
    @Override
    public void onPermissionGranted(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                showRequestPermissionRationale(null, permission, false);

                if (mCameraItem != null) {
                    CameraItemCommands commands = mCameraItem.getCommands();
                    onSessionStateChanged((commands != null && (commands.getAudioInitialize() != null || commands.getAudioKeepalive() != null|| commands.getAudioRelease() != null)) ?
                            STATE.INITIALIZING :
                            STATE.IDLE);
                } else {
                    Log.w(TAG, "DBC: No cameraItem available");
                    onSessionStateChanged(STATE.IDLE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * The method only forwards requests; the state changes in mSessionListener. INITIALIZED is
     * intercepted: during release or abort it becomes RELEASING instead, otherwise the mic is
     * shown and keep-alive starts before forwarding. Nothing is forwarded when the request equals
     * the stored state. Being synchronized, it serialises requests from network, handler and UI
     * callers.
     */
    @Override
    public synchronized void onSessionStateChanged(STATE newState) {
        if (newState == null) {
            return;
        }
        switch (newState) {
            case INITIALIZED:
                if (mIsReleasing || isAborting()) {
                    if (mController != null && mSessionState != newState) {
                        mController.onSessionStateChanged(STATE.RELEASING);
                    }
                    return;
                }
                mBtnStartSession.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFabMic != null) {
                            mFabMic.setVisibility(View.VISIBLE);
                        }
                    }
                });
                startKeepAlive();
                break;
        }
        if (mController != null && mSessionState != newState) {
            mController.onSessionStateChanged(newState);
        }
    }

    /**
     * On CONNECTED, the retry executor is told first, then INITIALIZED is requested. DISCONNECTED
     * only stops upstream playback.
     */
    @Override
    public void onStatusChange(VideoPlayerInterfaces.AudioStatusCode status) {
        switch (status) {
            case CONNECTED:
                if (mAudioUploadFallbackExecutor != null) {
                    mAudioUploadFallbackExecutor.onStatusChange(status);
                }
                onSessionStateChanged(STATE.INITIALIZED);

                break;
            case DISCONNECTED:
                playAudioUpstream(false);
                break;
            default:
                break;
        }
    }

    /**
     * CONNECTING for a live event ends the session with NONE; PLAYING is handled below, and any
     * exception is logged.
     */
    @Override
    public void onStatusChange(VideoPlayerInterfaces.StatusCode status) {
        super.onStatusChange(status);

        try {
            final HistoryEvent historyEvent = getCurrentHistoryEvent();

            switch (status) {
                case CONNECTING:
                    if (historyEvent != null && historyEvent.getType() != null) {
                        switch (historyEvent.getType()) {
                            case LIVE:
                                onSessionStateChanged(STATE.NONE);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Live playback clears the video error. When the IDLE extra marks no audio
                // channel, the state is set to IDLE and handling stops. Otherwise ordinal 0 goes
                // to IDLE, and ordinals 4 or 7 go to IDLE when the camera can start a new session,
                // or else resume upstream audio and show Talk.
                case PLAYING:
                    switch(historyEvent.getType()) {
                        case LIVE:
                            mVideoError = false;
                            if(mSessionState == STATE.IDLE) {
                                showAudioUpstreamControls(true);
                            }
                            final int streamsAvailable = mCameraItem.getState().getAudioStreamsAvailable();

                            Bundle extras = STATE.IDLE.getExtra();

                            if(extras != null && !extras.getBoolean("idle_is_audio_channel")) {
                                // These changes go through SessionService by camera item id rather
                                // than through onSessionStateChanged.
                                SessionService.getInstance().setState(mCameraItem.getId(), STATE.IDLE);
                                return;
                            }

                            // switches on the session state ordinal
                            switch (mSessionState.ordinal()) {
                                case 0:
                                    SessionService.getInstance().setState(mCameraItem.getId(), STATE.IDLE);
                                    break;
                                case 4:
                                case 7:
                                    CameraItemCommands commands = mCameraItem.getCommands();
                                    boolean allowContinuing = streamsAvailable > 0 && commands != null && commands.getAudioInitialize() != null;
                                    if (allowContinuing) {
                                        SessionService.getInstance().setState(mCameraItem.getId(), STATE.IDLE);
                                    } else {
                                        showAudioUpstreamControls(true);
                                        playAudioUpstream(true);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.w(TAG, "DBC: Could not handle video state: " + status, e);
        }
    }

    @Override
    public void remove(DoorbellSessionStateListener l) {
        if (mController != null) {
            mController.remove(l);
        }
    }

    /**
     * Works like onFallback, but a session in AUDIO_UPLOAD_RETRY gets no release queued here; the
     * release queued by NONE still covers a held init response.
     */
    @Override
    public void reset() {
        super.reset();
        removeHandlerCallbacks();
        switch (mSessionState) {
            case INITIALIZING:
            case INITIALIZE_RESPONSE:
            case INITIALIZED:
                if (mHandler != null) {
                    mHandler.post(mReleaseRunnable);
                }
                break;
        }
        onSessionStateChanged(STATE.NONE);
    }

    /**
     * Turning a session inactive always ends it with NONE.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            onSessionStateChanged(STATE.NONE);
        }
    }

    /**
     * Lets callers provide the init response directly; keep-alive and release depend on it being
     * non-null.
     */
    @Override
    public void setAudioInitResponse(AudioInitResponse audioInitResponse) {
        mAudioInitResponse = audioInitResponse;
    }

    /**
     * Changes only visibility; whether the button is enabled is set by enableAudioUpstreamControls
     * and initAudioControls.
     */
    @Override
    public void showAudioUpstreamControls(boolean enable) {
        try {
            if(mBtnStartSession != null) {
                if (enable) {
                    mBtnStartSession.setVisibility(View.VISIBLE);
                } else {
                    mBtnStartSession.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "DBC: Could not show audio upstream controls", e);
            if(mBtnStartSession != null) {
                mBtnStartSession.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same ordinal set as onCameraStateChanged; a null state defers to the base class.
     */
    @Override
    protected void showCameraStateIfRequired() {
        if (mSessionState != null) {
            // session state ordinals 2, 3, 4, 5 and 7 keep the camera state hidden
            switch (mSessionState.ordinal()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    break;
                default:
                    super.showCameraStateIfRequired();
                    break;
            }
        } else {
            super.showCameraStateIfRequired();
        }
    }

    @Override
    protected void showCameraStateIfRequired(State s) {
        if (mSessionState != null) {
            // session state ordinals 2, 3, 4, 5 and 7 keep the camera state hidden
            switch (mSessionState.ordinal()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    break;
                default:
                    super.showCameraStateIfRequired(s);
                    break;
            }
        } else {
            super.showCameraStateIfRequired(s);
        }
    }

    /**
     * Resets the failure count. The first keep-alive is sent one window later, not at once, e.g.
     * at 25 s for a 30 s timeout.
     */
    @Override
    public void startKeepAlive() {
        mKeepAliveRequestFails = 0;
        if (mHandler != null) {
            if (mAudioInitResponse != null) {
                mHandler.postDelayed(mKeepAliveRunnable, generateKeepAliveWindow());
            } else {
                Log.w(TAG, "The Audio Init is not set, but the keep alive mechanism was started. Inconsistent state, not posting any keep alive requests");
            }
        }
    }

    /**
     * Despite its name, this queues mReleaseRunnable, which clears all pending handler work and
     * sends audioRelease, and it resets the failure count.
     */
    @Override
    public void stopKeepAlive() {
        mKeepAliveRequestFails = 0;
        if (mHandler != null) {
            mHandler.post(mReleaseRunnable);
        }
    }

    /**
     * Static and holding only the camera item id, so the session is looked up when the reply
     * arrives. Empty replies and replies for a missing or inactive session are dropped.
     */
    static class AudioInitListener implements DataListener<AudioInitResponse> {

        private final String mSessionId;

        AudioInitListener(String sessionId) {
            mSessionId = sessionId;
        }

        @Override
        public void onDataReceived(Response<AudioInitResponse> response) {
            if(response == null || response.getData() == null) {
                return;
            }
            CameraSession session = SessionService.getInstance().get(mSessionId);
            if (session == null || !session.isActive()) {
                return;
            }
            Bundle b = new Bundle();
            b.putParcelable("audio_init_response", response.getData());
            // set the extra for the new (initialized) audio upstreaming channel
            STATE.INITIALIZE_RESPONSE.putExtra(b);
            SessionService.getInstance().setState(mSessionId, STATE.INITIALIZE_RESPONSE);
        }
    }
}
