/*
 * A camera session for video without audio. init() hides the whole audio control area and its
 * speaker and start-session buttons. Every audio query returns false, and every audio, permission,
 * status and error callback does nothing. It uses Void as its audio-init response type, so no
 * response is ever held.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.audio.upload.AudioUpstreamRetryStep;
import com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession;
import com.elnotra.plugin.videoplayer.doorbell.session.CameraSession;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;

/**
 * Type arguments fix the controller to a plain BaseCameraController and the init response to Void.
 */
public class VideoOnlyCameraSession<T> extends BaseCameraSession<T, BaseCameraController, Void> {
    public VideoOnlyCameraSession(T context) {
        super(context);
    }

    /**
     * super.init runs even when activity is null; only the view hiding is skipped. The buttons are
     * also hidden themselves, so they stay hidden if the container is later made visible.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        if (activity == null) return;

        View audioControlView = activity.findViewById(R.id.audioView);
        audioControlView.setVisibility(View.GONE);

        ImageView fabSpeaker = (ImageView) audioControlView.findViewById(R.id.fabSpeaker);
        fabSpeaker.setVisibility(View.GONE);

        Button btnStartSession = (Button) audioControlView.findViewById(R.id.btnStartSession);
        btnStartSession.setVisibility(View.GONE);
    }

    @Override
    public void enableAudioDownstreamControls(boolean downstreamEnabled) {

    }

    @Override
    public void showRequestPermissionRationale(Activity context, String permission, boolean force) {

    }

    /**
     * Always false, whatever the controls were set to, since the setters here store nothing.
     */
    @Override
    public boolean isAudioDownstreamEnabled() {
        return false;
    }

    @Override
    public boolean isAudioDownstreamPlaying() {
        return false;
    }

    @Override
    public boolean isAudioUpstreamEnabled() {
        return false;
    }

    @Override
    public boolean isAudioUpstreamPlaying() {
        return false;
    }

    @Override
    public boolean isClipAudioDownstreamPlaying() {
        return false;
    }

    /**
     * Player status changes are ignored, since there is no audio state to update.
     */
    @Override
    public void onStatusChange(VideoPlayerInterfaces.StatusCode statusCode) {

    }

    @Override
    public void onStatusChange(VideoPlayerInterfaces.AudioStatusCode statusCode) {

    }

    @Override
    public void playClipAudioDownstream(boolean play) {

    }

    @Override
    public void showAudioDownstreamControls(boolean show) {

    }

    @Override
    public void enableAudioUpstreamControls(boolean upstreamEnabled) {

    }

    @Override
    public void showAudioUpstreamControls(boolean show) {

    }

    @Override
    public void onPermissionGranted(String permission) {

    }

    @Override
    public void onPermissionDenied(FragmentActivity context, String permissionDenied) {

    }

    @Override
    public void onCameraItemChanged(CameraItem cameraItem) {

    }

    @Override
    public void onHistoryEventSelected(HistoryEvent historyEvent) {

    }

    /**
     * Errors are ignored in this session, so nothing is shown for them here.
     */
    @Override
    public void onError(CameraSession.SESSION_ERROR sessionError) {

    }

    @Override
    public void onError(VideoPlayerInterfaces.ErrorCode errorCode) {

    }

    @Override
    public void onError(VideoPlayerInterfaces.AudioErrorCode errorCode) {

    }

    /**
     * No audio upload is attempted, so there is never a retry step.
     */
    @Override
    public AudioUpstreamRetryStep getCurrentStep() {
        return null;
    }

    @Override
    public Void getAudioInitResponse() {
        return null;
    }

    @Override
    public void setAudioInitResponse(Void response) {

    }

    /**
     * A new controller is made on each call, so a flag set on one result, such as setActive(true),
     * is not seen by the next call.
     */
    @Override
    public BaseCameraController getController() {
        return new BaseCameraController();
    }
}
