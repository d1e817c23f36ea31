package com.elnotra.plugin.videoplayer.ui.connectplayer;

/**
 * Interface that defines the minimum playback controls that our connect player should support.
 */
public interface ConnectPlayerController {
  /**
   * @return Current download buffer percentage
   */
  int getBufferPercentage();

  /**
   * @return Current video play time
   */
  long getCurrentPosition();

  /**
   * @return Duration of the current video
   */
  long getDuration();

  /**
   * @return true if video is playing.
   */
  boolean isPlaying();

  /**
   * Pauses the playback.
   */
  void pause();

  /**
   * Continues the playback or starts playing.
   */
  void play();

  /**
   * @param position Target position
   */
  void seekTo(int position);
}
