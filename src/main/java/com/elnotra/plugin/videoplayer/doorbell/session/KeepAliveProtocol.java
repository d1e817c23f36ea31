package com.elnotra.plugin.videoplayer.doorbell.session;

/**
 * BaseCameraSession implements both as no-ops and stops keep-alive on a history change.
 */
public interface KeepAliveProtocol {

    void startKeepAlive();

    void stopKeepAlive();
}
