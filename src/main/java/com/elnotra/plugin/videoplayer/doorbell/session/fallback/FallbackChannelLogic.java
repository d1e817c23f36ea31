/*
 * Contract for building a fallback chain from a camera item and reacting when another channel is
 * chosen.
 */
package com.elnotra.plugin.videoplayer.doorbell.session.fallback;

import androidx.annotation.NonNull;

import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;

public interface FallbackChannelLogic {
    FallbackChannelTree generateFallbackTree(@NonNull CameraItem cameraItem);

    void onFallback(FallbackChannel newChannel);
}
