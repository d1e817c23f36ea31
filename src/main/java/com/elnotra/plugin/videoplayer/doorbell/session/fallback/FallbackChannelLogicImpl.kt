/*
 * Builds a cached ring of playable channel options for a camera and reports audio flags on
 * fallback. generateFallbackTree keeps only the options whose codec VideoPlayer supports, links
 * them in list order and closes the ring back to the first. onFallback tells the callback whether
 * the given channel's option has a non-blank audio value; a null channel, option or callback sends
 * nothing.
 */
package com.elnotra.plugin.videoplayer.doorbell.session.fallback

import android.util.Log

import com.elnotra.plugin.videoplayer.VideoPlayer
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem

class FallbackChannelLogicImpl(var fallbackChannelCallback: FallbackChannelLogicCallback?): FallbackChannelLogic {

    private var fallbackChannelTree: FallbackChannelTree? = null
    private val TAG = FallbackChannelLogicImpl::class.java.simpleName

    override fun generateFallbackTree(cameraItem: CameraItem): FallbackChannelTree? {
        // Only a successful build is cached; while no tree exists, each call rebuilds from the
        // item it is given.
        if (fallbackChannelTree == null) {
            try {
                val rootChannel: FallbackChannel?
                val firstValidChannel: FallbackChannel?
                val fallbacks = cameraItem.commands
                        ?.getLiveVideoURL
                        ?.params
                        ?.channel
                        ?.options
                        ?.filter { VideoPlayer.isCodecSupported(it.codec) }
                        ?: listOf()

                // Chain the supported channels in order; the last one falls back to the first
                var last: FallbackChannel? = null
                var first: FallbackChannel? = null
                // For supported options A, B, C the loop links A to B and B to C; the closing step
                // below adds C to A, and a lone option A falls back to itself.
                for (option in fallbacks) {
                    val channel = FallbackChannel(option)
                    if (first == null) {
                        first = channel
                    } else {
                        last?.fallback = channel
                    }
                    last = channel
                }
                firstValidChannel = first

                last?.fallback = firstValidChannel

                rootChannel = firstValidChannel

                // A null root means the command path was missing or no option passed the codec
                // filter, so the tree stays null.
                if (rootChannel != null) {
                    fallbackChannelTree = FallbackChannelTree(rootChannel)
                } else {
                    Log.e(TAG, "DBC: first valid channel can't be null")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Could not generate fallback fallbackChannelTree ", e)
            }
        }
        return fallbackChannelTree
    }

    override fun onFallback(channel: FallbackChannel?) {
        if (channel != null) {
            val fallbackChannelOption = channel.option
            if (fallbackChannelOption != null) {
                fallbackChannelCallback?.let {
                    val isAudioChannel = fallbackChannelOption.audio

                    it.updateIsAudioChannel(
                        isAudioChannel?.isNotBlank() ?: false
                    )


                }
            }

        }
    }

}
