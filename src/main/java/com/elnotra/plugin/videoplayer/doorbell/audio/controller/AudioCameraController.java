/*
 * Declares the audio side of a camera view: two-way audio, where downstream plays toward the user
 * and upstream sends from the user. Each direction has flags for enabled and playing, setters, and
 * its own listener type. A separate flag tracks downstream playback of a clip.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

public interface AudioCameraController {

    boolean isAudioDownstreamEnabled();

    boolean isAudioDownstreamPlaying();

    boolean isAudioUpstreamEnabled();

    boolean isAudioUpstreamPlaying();

    boolean isClipAudioDownstreamPlaying();

    void enableAudioDownstreamControls(boolean downstreamEnabled);

    void showAudioDownstreamControls(boolean show);

    void playClipAudioDownstream(boolean play);

    void enableAudioUpstreamControls(boolean upstreamEnabled);

    void showAudioUpstreamControls(boolean show);

    void playAudioDownstream(boolean play);

    void playAudioUpstream(boolean play);

    void add(AudioDownstreamStateListener listener);

    void remove(AudioDownstreamStateListener listener);

    void add(AudioUpstreamStateListener listener);

    void remove(AudioUpstreamStateListener listener);

    /**
     * Detaches every downstream and upstream listener at once.
     */
    void removeAll();
}
