/*
 * Adds the speaker button and downstream audio behaviour to a camera session and hands playback to
 * the audio controller. Init binds the speaker button and its error label from an activity or a
 * view, registers listeners on the controller and then calls the base init. Player status drives
 * the controls: on PLAYING, a live event reads the idle state's extras to enable or disable audio,
 * while a clip event re-applies clip audio. Errors stop playback, and a player error saves the
 * playing state so the next live PLAYING can resume it. Upstream audio methods do nothing here.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioDownstreamStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioUpstreamStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.BaseAudioController;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.DoorbellSessionStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.SessionActiveListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.upload.AudioUpstreamRetryStep;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

public class AudioDownstreamCameraSession<T, G extends BaseAudioController, H> extends BaseCameraSession<T, G, H> {
    private static final String TAG = AudioDownstreamCameraSession.class.getName();
    protected boolean doLog = true;
    protected TextView mErrorFabSpeaker;
    protected ImageView mFabSpeaker;
    protected View mNavigationOverlay;
    /**
     * Mirrors the controller's downstream state onto the speaker's selected state. The change is
     * posted to the view's thread and the field is checked again there, since it may be cleared
     * before the post runs.
     */
    private AudioDownstreamStateListener mAudioDownstreamListener = new AudioDownstreamStateListener() {
        public void onAudioDownstreamStateChanged(boolean enable) {
            if (AudioDownstreamCameraSession.this.mFabSpeaker != null) {
                AudioDownstreamCameraSession.this.mFabSpeaker.post(new Runnable() {
                    public void run() {
                        if (AudioDownstreamCameraSession.this.mFabSpeaker != null) {
                            AudioDownstreamCameraSession.this.mFabSpeaker.setSelected(enable);
                        }
                    }
                });
            }
        }
    };
    /**
     * When the session becomes active while the camera reports Offline, the speaker is deselected.
     * The match is case-sensitive, unlike the one in onCameraItemChanged.
     */
    private SessionActiveListener mSessionActiveListener = new SessionActiveListener() {
        public void onSessionActive(boolean active) {
            if (active) {
                String statusTxt = AudioDownstreamCameraSession.this.mCameraItem.getState().getStatusTxt();
                byte statusIndex = -1;
                // statusIndex becomes 0 only when the text equals Offline exactly. The hash test
                // only screens before the equals call.
                if (statusTxt.hashCode() == 116041155 && statusTxt.equals("Offline")) {
                    statusIndex = 0;
                }
                if (statusIndex == 0) {
                    AudioDownstreamCameraSession.this.mFabSpeaker.setSelected(false);
                }
            }
        }
    };
    private String mStrAudioUnavailable;
    /**
     * Records whether downstream audio was playing when a player error stopped it. It is read
     * back, and then cleared, on the next live PLAYING.
     */
    private InstanceState mSavedInstanceState = new InstanceState();

    static class InstanceState {
        boolean mAudioDownstreamPlaying;

        InstanceState() {
        }
    }

    public AudioDownstreamCameraSession(T t) {
        super(t);
    }

    /**
     * Hides the speaker first, then makes a tap toggle audio for the current event. A CLIP event
     * toggles clip audio and any other type toggles live downstream. Taps do nothing without an
     * event, an event type or a controller.
     */
    private void initFabSpeaker() {
        showAudioDownstreamControls(false);
        this.mFabSpeaker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HistoryEvent event = AudioDownstreamCameraSession.this.getCurrentHistoryEvent();
                if (event != null && event.getType() != null && AudioDownstreamCameraSession.this.mController != null) {
                    switch (event.getType()) {
                        case CLIP:
                            AudioDownstreamCameraSession.this.mController.playClipAudioDownstream(!AudioDownstreamCameraSession.this.mController.isClipAudioDownstreamPlaying());
                            return;
                        default:
                            AudioDownstreamCameraSession.this.mController.playAudioDownstream(!AudioDownstreamCameraSession.this.mController.isAudioDownstreamPlaying());
                            return;
                    }
                }
            }
        });
    }

    private void initStrings() {
        // Looks up the audio-unavailable text under this key, with the app's string resource as
        // the default.
        this.mStrAudioUnavailable = VPPStrings.getInstance().getString("STR.CAMERA.AUDIO.UNAVAILABLE", this.mContext.getString(R.string.doorbell_audio_unavailable));
    }

    public void add(AudioDownstreamStateListener audioDownstreamStateListener) {
        if (this.mController != null) {
            this.mController.add(audioDownstreamStateListener);
        }
    }

    public void add(AudioUpstreamStateListener doorbellStateListener) {
        if (this.mController != null) {
            this.mController.add(doorbellStateListener);
        }
    }

    public void add(DoorbellSessionStateListener doorbellSessionStateListener) {
    }

    public void add(SessionActiveListener sessionActiveListener) {
        if (this.mController != null) {
            this.mController.add(sessionActiveListener);
        }
    }

    /**
     * The controller is disposed after the base dispose and the field is cleared, so the
     * delegating methods do nothing afterwards.
     */
    public void dispose() {
        super.dispose();
        if (this.mController != null) {
            this.mController.dispose();
            this.mController = null;
        }
    }

    /**
     * Enabling or disabling always hides the unavailable message. onError shows it again after
     * disabling.
     */
    public void enableAudioDownstreamControls(boolean enable) {
        if (this.mController != null) {
            this.mController.enableAudioDownstreamControls(enable);
        }
        if (this.mFabSpeaker != null) {
            this.mFabSpeaker.setEnabled(enable);
        }
        showError(false, CameraSession.SESSION_ERROR.AUDIO_UNAVAILABLE);
    }

    public void enableAudioUpstreamControls(boolean enable) {
    }

    /**
     * Always returns null here, and setAudioInitResponse ignores its argument, so nothing is
     * stored at this level.
     */
    public H getAudioInitResponse() {
        return null;
    }

    /**
     * Unchecked cast that holds only when G is BaseAudioController. A session with a narrower
     * controller type needs its own version of this method.
     */
    protected G getController() {
        return (G) new BaseAudioController();
    }

    public AudioUpstreamRetryStep getCurrentStep() {
        return null;
    }

    /**
     * Binds views from the activity, and a null activity leaves the session unbound. Listeners are
     * added to mController without a null check, so the controller must exist by this point.
     */
    public void init(Activity activity) {
        if (activity != null) {
            this.mNavigationOverlay = activity.findViewById(R.id.navigationOverlay);
            View audioView = activity.findViewById(R.id.audioView);
            audioView.setVisibility(View.VISIBLE);
            // The audio container ends up with the navigation overlay's visibility.
            audioView.setVisibility(this.mNavigationOverlay.getVisibility());
            this.mFabSpeaker = (ImageView) activity.findViewById(R.id.fabSpeaker);
            initFabSpeaker();
            this.mErrorFabSpeaker = (TextView) activity.findViewById(R.id.errorFabSpeaker);
            this.mController.add(this.mAudioDownstreamListener);
            this.mController.add(this.mSessionActiveListener);
            // Applies the current active flag to the newly bound views and listeners before the
            // base init runs.
            setActive(this.mSessionActive);
            super.init(activity);
            initStrings();
        }
    }

    /**
     * Same binding as the activity form, but the given view is itself the container and is made
     * visible, with no overlay lookup.
     */
    public void init(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            this.mFabSpeaker = (ImageView) view.findViewById(R.id.fabSpeaker);
            initFabSpeaker();
            this.mErrorFabSpeaker = (TextView) view.findViewById(R.id.errorFabSpeaker);
            this.mController.add(this.mAudioDownstreamListener);
            this.mController.add(this.mSessionActiveListener);
            setActive(this.mSessionActive);
            super.init(view);
            initStrings();
        }
    }

    /**
     * These queries report false when there is no controller, for example after dispose.
     */
    public boolean isAudioDownstreamEnabled() {
        return this.mController != null && this.mController.isAudioDownstreamEnabled();
    }

    public boolean isAudioDownstreamPlaying() {
        return this.mController != null && this.mController.isAudioDownstreamPlaying();
    }

    /**
     * Upstream audio isn't supported at this level, so both upstream queries report false.
     */
    public boolean isAudioUpstreamEnabled() {
        return false;
    }

    public boolean isAudioUpstreamPlaying() {
        return false;
    }

    public boolean isClipAudioDownstreamPlaying() {
        return this.mController != null && this.mController.isClipAudioDownstreamPlaying();
    }

    protected void onCameraItemChanged(CameraItem cameraItem) {
        // A null item, or an Offline status in any letter case, deselects the speaker. Other
        // statuses leave it as it is.
        if ((cameraItem == null || "Offline".equalsIgnoreCase(cameraItem.getState().getStatusTxt())) && this.mFabSpeaker != null) {
            this.mFabSpeaker.setSelected(false);
        }
    }

    public void onError(VideoPlayerInterfaces.AudioErrorCode errorCode) {
    }

    /**
     * Saves the playing state before stopping, so the next live PLAYING can restart audio if it
     * was on.
     */
    public void onError(VideoPlayerInterfaces.ErrorCode errorCode) {
        this.mSavedInstanceState.mAudioDownstreamPlaying = isAudioDownstreamPlaying();
        playAudioDownstream(false);
    }

    /**
     * Only AUDIO_UNAVAILABLE is handled: stop playback, disable the controls, then show the
     * message. Order matters, because enabling or disabling hides the message, so showError must
     * come last.
     */
    public void onError(CameraSession.SESSION_ERROR error) {
        if (error != null) {
            switch (error) {
                case AUDIO_UNAVAILABLE:
                    playAudioDownstream(false);
                    enableAudioDownstreamControls(false);
                    showError(true, error);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Permission and session-state callbacks do nothing at this level.
     */
    public void onPermissionDenied(FragmentActivity activity, String permission) {
    }

    public void onPermissionGranted(String permission) {
    }

    public void onSessionStateChanged(BaseCameraSession.STATE state) {
    }

    public void onStatusChange(VideoPlayerInterfaces.AudioStatusCode statusCode) {
    }

    /**
     * Only RECONNECTING and PLAYING act, and only when the event's type is known. Other statuses
     * fall through the switch.
     */
    public void onStatusChange(VideoPlayerInterfaces.StatusCode status) {
        HistoryEvent event = getCurrentHistoryEvent();
        switch (status) {
            // Reconnect handling applies only to live events.
            case RECONNECTING:
                if (event != null && event.getType() != null) {
                    switch (event.getType()) {
                        case LIVE:
                            onReconnecting();
                            return;
                        default:
                            return;
                    }
                }
                break;
            case PLAYING:
                if (event != null && event.getType() != null) {
                    switch (event.getType()) {
                        case LIVE:
                            showAudioDownstreamControls(true);
                            showAudioUpstreamControls(true);
                            // Audio availability comes from the extras stored on the IDLE state.
                            // If the idle_is_audio_channel flag is false or missing, the live view
                            // disables audio and reports it unavailable. Null extras leave the
                            // controls shown but otherwise unchanged.
                            Bundle extras = BaseCameraSession.STATE.IDLE.getExtra();
                            if (extras != null) {
                                if (!extras.getBoolean("idle_is_audio_channel")) {
                                    enableAudioDownstreamControls(false);
                                    onError(CameraSession.SESSION_ERROR.AUDIO_UNAVAILABLE);
                                    return;
                                } else {
                                    enableAudioDownstreamControls(true);
                                    // Re-applies the playing state, including one saved by a
                                    // player error, with useCache set, rather than toggling it.
                                    boolean play = isAudioDownstreamPlaying() || this.mSavedInstanceState.mAudioDownstreamPlaying;
                                    // Example: a player error while playing saved true and stopped
                                    // the audio. Here play comes out true, and the flag is reset
                                    // so it applies only once.
                                    this.mSavedInstanceState.mAudioDownstreamPlaying = false;
                                    playAudioDownstream(play, true);
                                    return;
                                }
                            }
                            return;
                        case CLIP:
                            // Clip events re-apply the controller's clip audio state and don't
                            // consult the idle extras.
                            showAudioDownstreamControls(true);
                            enableAudioDownstreamControls(true);
                            playClipAudioDownstream(isClipAudioDownstreamPlaying());
                            return;
                        default:
                            return;
                    }
                }
                break;
        }
    }

    public void playAudioDownstream(boolean play) {
        if (this.mController != null) {
            this.mController.playAudioDownstream(play);
        }
    }

    /**
     * Both playAudioDownstream forms forward to the controller and do nothing without one.
     * useCache is passed through unchanged.
     */
    public void playAudioDownstream(boolean play, boolean useCache) {
        if (this.mController != null) {
            this.mController.playAudioDownstream(play, useCache);
        }
    }

    /**
     * No upstream audio at this level.
     */
    public void playAudioUpstream(boolean play) {
    }

    public void playClipAudioDownstream(boolean play) {
        if (this.mController != null) {
            this.mController.playClipAudioDownstream(play);
        }
    }

    public void remove(AudioDownstreamStateListener audioDownstreamStateListener) {
        if (this.mController != null) {
            this.mController.remove(audioDownstreamStateListener);
        }
    }

    public void remove(AudioUpstreamStateListener doorbellStateListener) {
        if (this.mController != null) {
            this.mController.remove(doorbellStateListener);
        }
    }

    public void remove(DoorbellSessionStateListener doorbellSessionStateListener) {
    }

    public void remove(SessionActiveListener sessionActiveListener) {
        if (this.mController != null) {
            this.mController.remove(sessionActiveListener);
        }
    }

    public void removeAll() {
        if (this.mController != null) {
            this.mController.removeAll();
        }
    }

    /**
     * The speaker is hidden by a posted task, while playback stops and the controls are disabled
     * right away.
     */
    public void reset() {
        super.reset();
        showAudioDownstreamControls(false);
        playAudioDownstream(false);
        enableAudioDownstreamControls(false);
        showError(false, CameraSession.SESSION_ERROR.AUDIO_UNAVAILABLE);
    }

    public void setAudioInitResponse(H audioInitResponse) {
    }

    /**
     * Visibility changes are posted to the view's thread. INVISIBLE keeps the
     * button's layout space.
     */
    public void showAudioDownstreamControls(boolean visible) {
        if (this.mFabSpeaker != null) {
            if (visible) {
                this.mFabSpeaker.post(new Runnable() {
                    public void run() {
                        if (AudioDownstreamCameraSession.this.mFabSpeaker != null) {
                            AudioDownstreamCameraSession.this.mFabSpeaker.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                this.mFabSpeaker.post(new Runnable() {
                    public void run() {
                        if (AudioDownstreamCameraSession.this.mFabSpeaker != null) {
                            AudioDownstreamCameraSession.this.mFabSpeaker.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    public void showAudioUpstreamControls(boolean visible) {
    }

    /**
     * Handles only AUDIO_UNAVAILABLE, and other errors leave the views alone. Unlike the speaker
     * updates, this touches the label directly, so it must run on the view's thread. A null error
     * throws at the switch.
     */
    protected void showError(boolean visible, CameraSession.SESSION_ERROR error) {
        switch (error) {
            case AUDIO_UNAVAILABLE:
                if (this.mErrorFabSpeaker != null) {
                    if (visible) {
                        // mStrAudioUnavailable stays null until init has run initStrings.
                        this.mErrorFabSpeaker.setText(this.mStrAudioUnavailable);
                        this.mErrorFabSpeaker.setVisibility(View.VISIBLE);
                        return;
                    }
                    // GONE frees the message's space, unlike the speaker's
                    // INVISIBLE.
                    this.mErrorFabSpeaker.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void showRequestPermissionRationale(Activity activity, String permission, boolean alwaysIgnore) {
    }

    public void startKeepAlive() {
    }

    public void stopKeepAlive() {
    }
}
