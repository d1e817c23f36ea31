package com.elnotra.plugin.videoplayer.ui.connectplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * A media player the clip fragment drives: ConnectExoPlayer and ConnectMediaPlayer implement it, and
 * report their events to a {@link ConnectPlayerCallback}.
 */
public interface ConnectPlayer {

  /**
   * @param callback Receiver of this player's events, or null to stop them
   */
  void setCallback(ConnectPlayerCallback callback);

  long getCurrentPosition();

  long getDuration();

  int getVideoHeight();

  int getVideoWidth();

  boolean isPlaying();

  void pause();

  void play();

  /**
   * Prepares the source given to {@link #setDataSource}; onPlayerPrepared follows.
   */
  void prepareAsync();

  void release();

  void seekTo(long positionMs);

  void setDataSource(Context context, @NonNull Uri url, @NonNull Map<String, String> headers);

  void setSurfaceTexture(SurfaceTexture surfaceTexture);

  void setVolume(float volumeLevel);
}
