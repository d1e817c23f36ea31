package com.elnotra.plugin.videoplayer.ui.connectplayer;

import androidx.annotation.Nullable;

/**
 * Abstract class used to define common Connect Player methods.
 */
abstract class BaseConnectPlayer implements ConnectPlayer {

  /**
   * Null until setCallback runs and again after ConnectExoPlayer.release; every event handler
   * checks it before calling.
   */
  @Nullable
  ConnectPlayerCallback mConnectPlayerCallback;

  @Override public void setCallback(final ConnectPlayerCallback callback) {
    mConnectPlayerCallback = callback;
  }
}
