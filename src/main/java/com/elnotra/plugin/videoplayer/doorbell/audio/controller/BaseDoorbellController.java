/*
 * Adds doorbell session tracking on top of the audio controller. It records the last session
 * state, passes real changes to its own listener set, and keeps the audio-init response the
 * session supplies. It also works as a session-state listener itself, so a session can push states
 * into it. removeAll and dispose extend the parent versions, so session listeners are cleared and
 * dropped along with the audio ones.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import android.util.Log;

import com.elnotra.plugin.videoplayer.doorbell.rra.model.group.camera.response.AudioInitResponse;
import com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession;

import java.util.Iterator;
import java.util.Set;

public class BaseDoorbellController extends BaseAudioController implements DoorbellController<AudioInitResponse> {

    private String TAG = BaseDoorbellController.class.getName();

    private Set<DoorbellSessionStateListener> mDoorbellSessionListeners;
    /**
     * Starts as NONE, so the first real state always counts as a change.
     */
    private BaseCameraSession.STATE mDoorbellSessionState = BaseCameraSession.STATE.NONE;

    private AudioInitResponse mAudioInitResponse;

    public BaseDoorbellController() {
        mDoorbellSessionListeners = createSet();
    }

    /**
     * Repeated states are dropped. A late INITIALIZED is ignored when the session is already
     * RELEASING or RELEASED, so it cannot make a released session look alive again. For example,
     * RELEASED followed by INITIALIZED leaves the state at RELEASED and notifies no one.
     */
    @Override
    public void onSessionStateChanged(BaseCameraSession.STATE state) {
        if (state == mDoorbellSessionState) return;

        switch (state) {
            case INITIALIZED:
                if (mDoorbellSessionState == BaseCameraSession.STATE.RELEASED
                        || mDoorbellSessionState == BaseCameraSession.STATE.RELEASING) {
                    Log.w(TAG, "The INITIALIZED event was received after the session was RELEASED");
                    return;
                }
                break;
            default:
                break;
        }

        mDoorbellSessionState = state;
        notifyDoorbellSessionListeners(state);
    }

    @Override
    public void add(DoorbellSessionStateListener listener) {
        addListener(mDoorbellSessionListeners, listener);
    }

    @Override
    public void remove(DoorbellSessionStateListener listener) {
        removeListener(mDoorbellSessionListeners, listener);
    }

    /**
     * Also called from the parent dispose() through overriding, so session listeners are cleared
     * there too.
     */
    @Override
    public void removeAll() {
        super.removeAll();
        removeAll(mDoorbellSessionListeners);
    }

    /**
     * Drops the reference only after super.dispose() has cleared the set's contents.
     */
    @Override
    public void dispose() {
        super.dispose();
        mDoorbellSessionListeners = null;
    }

    private void notifyDoorbellSessionListeners(BaseCameraSession.STATE state) {
        if (state == null) return;

        Iterator<DoorbellSessionStateListener> iterator = mDoorbellSessionListeners.iterator();
        while (iterator.hasNext()) {
            DoorbellSessionStateListener listener = iterator.next();
            if (listener != null)
                listener.onSessionStateChanged(state);
            else
                iterator.remove();
        }
    }

    /**
     * Stored as given, with no checks. The getter returns whatever was last set, or null before
     * any call.
     */
    @Override
    public void setAudioInitResponse(AudioInitResponse audioInitResponse) {
        mAudioInitResponse = audioInitResponse;
    }

    @Override
    public AudioInitResponse getAudioInitResponse() {
        return mAudioInitResponse;
    }
}
