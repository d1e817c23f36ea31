/*
 * Callback for when a session becomes active or inactive.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

public interface SessionActiveListener {

    void onSessionActive(boolean active);

}
