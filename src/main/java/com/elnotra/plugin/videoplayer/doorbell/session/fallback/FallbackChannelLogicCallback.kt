/*
 * Receives a Boolean flag each time a channel fallback is reported.
 */
package com.elnotra.plugin.videoplayer.doorbell.session.fallback

interface FallbackChannelLogicCallback {
    fun updateIsAudioChannel(isVideoLive: Boolean)
}
