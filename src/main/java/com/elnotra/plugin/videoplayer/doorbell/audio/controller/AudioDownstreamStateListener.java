/*
 * Callback for changes in downstream audio playback state.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

public interface AudioDownstreamStateListener {

    void onAudioDownstreamStateChanged(boolean audioDownstreamPlaying);

}
