/*
 * Retry policy that tracks the current retry step and reacts to audio errors and status changes.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.upload;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

public interface AudioUpstreamRetryProtocol extends VideoPlayerInterfaces.AudioErrorListener, VideoPlayerInterfaces.AudioStatusListener {
    void dispose();

    AudioUpstreamRetryStep getCurrentStep();
}
