/*
 * Callback for changes in upstream audio playback state.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

public interface AudioUpstreamStateListener {

    void onAudioUpstreamStateChanged(boolean audioUpstreamPlaying);

}
