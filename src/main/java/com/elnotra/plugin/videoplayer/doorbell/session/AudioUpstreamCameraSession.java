/*
 * Adds outgoing (microphone) audio to the downstream camera session. A mic button found in the
 * layout toggles upstream audio on the controller, and queries and commands for upstream audio go
 * to mController when one exists. init binds and hides the button before the parent initializes.
 * reset and errors stop upstream audio, and a cleared or offline camera deselects the button.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.BaseAudioController;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;

public class AudioUpstreamCameraSession<T, G extends BaseAudioController, H> extends AudioDownstreamCameraSession<T, G, H> {
    private static final String TAG = AudioDownstreamCameraSession.class.getName();

    protected ImageView mFabMic;
    /**
     * Extends the parent's saved state with whether upstream audio was playing; onError fills it
     * in.
     */
    private InstanceState mSavedInstanceState = new InstanceState();

    public AudioUpstreamCameraSession(T id) {
        super(id);
    }

    /**
     * Requires mFabMic to be bound first; the button starts hidden until
     * showAudioUpstreamControls(true) is called.
     */
    private void initFabMic() {
        showAudioUpstreamControls(false);
        mFabMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    // Toggles playback: while upstream audio is playing a click sends false,
                    // otherwise true. Without a controller the click does nothing.
                    mController.playAudioUpstream(!mController.isAudioUpstreamPlaying());
                }
            }
        });
    }

    @Override
    public void enableAudioUpstreamControls(boolean state) {
        if (mController != null) {
            mController.enableAudioUpstreamControls(state);
        }
        if (mFabMic != null) {
            mFabMic.setEnabled(state);
        }
    }

    @Override
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }

        // The mic view is looked up and hidden before super.init runs, so the button is already
        // bound during the parent initialization.
        mFabMic = (ImageView) activity.findViewById(R.id.fabMic);
        initFabMic();
        super.init(activity);
    }

    @Override
    public void init(View view) {
        if (view == null) {
            return;
        }

        // Same order as the Activity variant, searching the given view's hierarchy instead.
        mFabMic = (ImageView) view.findViewById(R.id.fabMic);
        initFabMic();
        super.init(view);
    }

    @Override
    public boolean isAudioUpstreamEnabled() {
        return mController != null && mController.isAudioUpstreamEnabled();
    }

    @Override
    public boolean isAudioUpstreamPlaying() {
        return mController != null && mController.isAudioUpstreamPlaying();
    }

    @Override
    protected void onCameraItemChanged(CameraItem current) {
        super.onCameraItemChanged(current);

        // A null item, or a status text equal to "Offline" in any case (for example "OFFLINE"),
        // clears the mic button's selected state.
        if (current == null || STATUS_OFFLINE.equalsIgnoreCase(current.getState().getStatusTxt())) {
            if (mFabMic != null) {
                mFabMic.setSelected(false);
            }
        }
    }

    @Override
    public void onError(VideoPlayerInterfaces.ErrorCode code) {
        super.onError(code);
        // The playing flag is captured before upstream audio is stopped; read afterwards it would
        // report false.
        mSavedInstanceState.mAudioUpstreamPlaying = isAudioUpstreamPlaying();
        playAudioUpstream(false);
    }

    @Override
    public void playAudioUpstream(boolean state) {
        if (mController != null) {
            mController.playAudioUpstream(state);
        }
    }

    @Override
    public void reset() {
        super.reset();

        // After the parent reset, upstream audio is hidden, stopped and disabled and the
        // UNAVAILABLE error is cleared, so a reset session shows no mic control.
        showAudioUpstreamControls(false);
        playAudioUpstream(false);
        enableAudioUpstreamControls(false);

        showError(false, SESSION_ERROR.UNAVAILABLE);
    }

    @Override
    public void showAudioUpstreamControls(boolean state) {
        if (state) {
            mFabMic.setVisibility(View.VISIBLE);
        } else {
            mFabMic.setVisibility(View.INVISIBLE);
        }
    }

    static class InstanceState extends AudioDownstreamCameraSession.InstanceState {

        boolean mAudioUpstreamPlaying;

        InstanceState() {
            // NOP
        }
    }
}
