package com.elnotra.plugin.videoplayer.ui.connectplayer;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Easy to use callback interface to implement events received from {@link ConnectPlayer} objects.
 */
public interface ConnectPlayerCallback {
  /**
   * Values that indicate a error that might happen during playback.
   */
  @IntDef({ CONNECT_PLAYER_UNKNOWN_ERROR, CONNECT_PLAYER_IO_ERROR, CONNECT_PLAYER_UNSUPPORTED_FORMAT_ERROR }) @Retention(RetentionPolicy.SOURCE) @interface ErrorType {}

  /**
   * The codes start at 1 and must stay distinct. Both players map their own errors onto these
   * three, with UNKNOWN as the fallback.
   */
  int CONNECT_PLAYER_UNKNOWN_ERROR = 1;
  /**
   * Raised for ExoPlayer source errors and for an IOException from MediaPlayer.setDataSource.
   */
  int CONNECT_PLAYER_IO_ERROR = 2;
  /**
   * Raised for ExoPlayer renderer errors and for MEDIA_ERROR_UNSUPPORTED.
   */
  int CONNECT_PLAYER_UNSUPPORTED_FORMAT_ERROR = 3;

  /**
   * Called when the media file buffer updates.
   *
   * @param connectPlayer Connect Player that invoked the callback
   * @param percent Percentage of the buffer used
   */
  void onBufferingUpdate(final ConnectPlayer connectPlayer, final int percent);

  /**
   * Called when the player encounters an error.
   *
   * @param connectPlayer Connect Player that invoked the callback
   * @param errorType Type of error
   *
   * @see ConnectPlayerCallback.ErrorType
   */
  void onError(final ConnectPlayer connectPlayer, @ErrorType final int errorType);

  /**
   * Called when playback finishes.
   *
   * @param connectPlayer Connect Player that invoked the callback
   */
  void onPlaybackFinished(final ConnectPlayer connectPlayer);

  /**
   * Called when media file is ready for playback.
   *
   * @param connectPlayer Connect Player that invoked the callback
   */
  void onPlayerPrepared(final ConnectPlayer connectPlayer);

  /**
   * Called when the video size decoded is received.
   *
   * @param connectPlayer Connect Player that invoked the callback
   * @param width Video width
   * @param height Video height
   */
  void onVideoSizeChanged(final ConnectPlayer connectPlayer, final int width, final int height);
}
