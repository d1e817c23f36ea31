/*
 * A session-state listener that also fans states out to other listeners and holds an audio-init
 * response of type H.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

public interface DoorbellController<H> extends DoorbellSessionStateListener {

    void add(DoorbellSessionStateListener listener);

    void remove(DoorbellSessionStateListener listener);

    void setAudioInitResponse(H response);

    H getAudioInitResponse();
}
