/*
 * Callback that gets each new camera session state.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession;

public interface DoorbellSessionStateListener {

    void onSessionStateChanged(BaseCameraSession.STATE state);

}
