/*
 * Status values for a camera's live feed; LIVE is the only one defined.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

public enum CameraLiveStatus {

    LIVE;

}
