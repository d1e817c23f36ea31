/*
 * Base contract for a controller: a session-active flag with listeners, reset and dispose.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

public interface CameraController {

    void setActive(boolean active);

    boolean isActive();

    void add(SessionActiveListener listener);

    void remove(SessionActiveListener listener);

    void reset();

    void dispose();

}
