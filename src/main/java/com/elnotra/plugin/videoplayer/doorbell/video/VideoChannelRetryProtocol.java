package com.elnotra.plugin.videoplayer.doorbell.video;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

/**
 * {@link VideoChannelRetryProtocol} basically couples
 * {@link VideoPlayerInterfaces.StatusListener} and {@link VideoPlayerInterfaces.ErrorListener}.
 */
public interface VideoChannelRetryProtocol extends VideoPlayerInterfaces.StatusListener, VideoPlayerInterfaces.ErrorListener {
}
