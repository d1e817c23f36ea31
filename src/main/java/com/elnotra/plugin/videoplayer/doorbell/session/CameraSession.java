/*
 * Single contract for a camera session, joining the audio, camera, doorbell, permission, retry,
 * history-selection and keep-alive interfaces. T types the session id that SessionService uses as
 * its key, and H is passed on to DoorbellController.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.app.Activity;
import android.view.View;

import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioCameraController;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.CameraController;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.DoorbellController;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.PermissionController;
import com.elnotra.plugin.videoplayer.doorbell.audio.upload.AudioUpstreamRetryProtocol;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelLogic;
import com.elnotra.plugin.videoplayer.doorbell.video.VideoChannelRetryProtocol;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;

public interface CameraSession<T, H> extends AudioCameraController, CameraController,
        DoorbellController<H>, PermissionController, AudioUpstreamRetryProtocol,
        HistoryEventSelectListener, KeepAliveProtocol, VideoChannelRetryProtocol {

    void fallback();

    /**
     * Selects the fallback channel whose option value equals numOption.
     */
    void fallback(int numOption);

    CameraItem getCameraItem();

    T getId();

    void init(Activity activity);

    void init(View view);

    boolean isInit();

    void onError(SESSION_ERROR error);

    void setCamera(CameraItem item);

    void setChannelFallbackLogic(FallbackChannelLogic fallbackChannelLogic);

    /**
     * Error kinds passed to onError and to BaseCameraSession's showError hook.
     */
    public enum SESSION_ERROR {
        UNAVAILABLE,
        DBC_MAX_SESSIONS_REACHED,
        AUDIO_UNAVAILABLE,
        LOST_AUDIO_CONNECTION
    }
}
