/*
 * Builds the session type a camera supports and binds the camera to it. Two-way voice yields a
 * TimelineDoorbellSession. Otherwise, audio downstream support yields an
 * AudioDownstreamCameraSession and anything else a VideoOnlyCameraSession, each using the camera's
 * id.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import com.elnotra.plugin.videoplayer.doorbell.audio.controller.VideoOnlyCameraSession;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;

public class SessionFactory {

    public static <T> CameraSession<String, T> getSession(CameraItem cameraItem) {
        if (cameraItem == null) {
            return null;
        }

        CameraSession session;
        if (cameraItem.isTwoWayVoiceSupported()) {
            session = new TimelineDoorbellSession(cameraItem.getId());
        } else {
            if (CameraItem.isAudioDownstreamSupported(cameraItem)) {
                session = new AudioDownstreamCameraSession<>(cameraItem.getId());
            } else {
                session = new VideoOnlyCameraSession<>(cameraItem.getId());
            }
        }

        // setCamera runs before returning, so the session already holds the camera; a null camera
        // returns null instead.
        session.setCamera(cameraItem);
        return session;
    }
}
