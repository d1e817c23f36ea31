/*
 * Wraps an Android MediaPlayer behind the ConnectPlayer interface: the constructor registers this
 * object for every MediaPlayer event, and each event is forwarded to the callback from
 * BaseConnectPlayer when one is set. Preparation is asynchronous, so onPlayerPrepared arrives
 * through onPrepared after prepareAsync. On API levels 25 to 27, play and onSeekComplete work as a
 * pair: play seeks and re-registers the seek listener, and onSeekComplete starts playback and
 * unregisters it.
 */
package com.elnotra.plugin.videoplayer.ui.connectplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

public class ConnectMediaPlayer extends BaseConnectPlayer
    implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

  private static final String TAG = ConnectMediaPlayer.class.getSimpleName();

  @NonNull private MediaPlayer mMediaPlayer;

  ConnectMediaPlayer(@NonNull MediaPlayer mediaPlayer) {
    mMediaPlayer = mediaPlayer;
    mMediaPlayer.setOnCompletionListener(this);
    mMediaPlayer.setOnPreparedListener(this);
    mMediaPlayer.setOnErrorListener(this);
    mMediaPlayer.setOnVideoSizeChangedListener(this);
    mMediaPlayer.setOnBufferingUpdateListener(this);
    mMediaPlayer.setOnSeekCompleteListener(this);
    mMediaPlayer.setOnInfoListener(this);
  }

  @Override public long getCurrentPosition() {
    return mMediaPlayer.getCurrentPosition();
  }

  @Override public long getDuration() {
    return mMediaPlayer.getDuration();
  }

  @Override public int getVideoHeight() {
    return mMediaPlayer.getVideoHeight();
  }

  @Override public int getVideoWidth() {
    return mMediaPlayer.getVideoWidth();
  }

  @Override public boolean isPlaying() {
    return mMediaPlayer.isPlaying();
  }

  @Override public void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent) {
    if (mConnectPlayerCallback != null) {
      mConnectPlayerCallback.onBufferingUpdate(this, percent);
    }
  }

  @Override public void onCompletion(final MediaPlayer mediaPlayer) {
    if (mConnectPlayerCallback != null) {
      mConnectPlayerCallback.onPlaybackFinished(this);
    }
  }

  @Override public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
    if (mConnectPlayerCallback != null) {
      // Only MEDIA_ERROR_UNSUPPORTED is mapped to a specific type; every other code is reported as
      // unknown, and extra is ignored.
      mConnectPlayerCallback.onError(this, what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
          ? ConnectPlayerCallback.CONNECT_PLAYER_UNSUPPORTED_FORMAT_ERROR
          : ConnectPlayerCallback.CONNECT_PLAYER_UNKNOWN_ERROR);
    }
    // Returning false tells MediaPlayer the error was not handled, which per its contract leads it
    // to call onCompletion, so the callback also hears onPlaybackFinished.
    return false;
  }

  @Override public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
    // Buffering start and end are claimed as handled; other info codes return false.
    return  what == MediaPlayer.MEDIA_INFO_BUFFERING_START  ||
            what == MediaPlayer.MEDIA_INFO_BUFFERING_END;
  }

  @Override public void onPrepared(final MediaPlayer mediaPlayer) {
    if (mConnectPlayerCallback != null) {
      mConnectPlayerCallback.onPlayerPrepared(this);
    }
  }

  @Override public void onSeekComplete(final MediaPlayer mediaPlayer) {
    // Only on API 25 to 27 does a completed seek start playback; the listener is then removed, so
    // a later plain seekTo does not start playback until play registers it again.
    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)) {
      mediaPlayer.start();
      mediaPlayer.setOnSeekCompleteListener(null);
    }
  }

  @Override
  public void onVideoSizeChanged(final MediaPlayer mediaPlayer, final int width, final int height) {
    if (mConnectPlayerCallback != null) {
      mConnectPlayerCallback.onVideoSizeChanged(this, width, height);
    }
  }

  @Override public void pause() {
    mMediaPlayer.pause();
  }

  @Override public void play() {
    // On API 25-27 playback is started from onSeekComplete after a short seek
    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)) {
      // The position is in milliseconds, so on these versions play restarts from the beginning of
      // the clip.
      mMediaPlayer.seekTo(1);
      mMediaPlayer.setOnSeekCompleteListener(this);
    } else {
      mMediaPlayer.start();
    }
  }

  @Override public void prepareAsync() {
    mMediaPlayer.prepareAsync();
  }

  @Override public void release() {
    mMediaPlayer.release();
    mMediaPlayer.setOnCompletionListener(null);
    mMediaPlayer.setOnPreparedListener(null);
    mMediaPlayer.setOnErrorListener(null);
    mMediaPlayer.setOnVideoSizeChangedListener(null);
    mMediaPlayer.setOnBufferingUpdateListener(null);
    mMediaPlayer.setOnSeekCompleteListener(null);
    mMediaPlayer.setOnInfoListener(null);
  }

  @Override public void seekTo(final long position) {
    // MediaPlayer takes an int position, so the long is narrowed by a cast.
    mMediaPlayer.seekTo(((int) position));
  }

  @Override public void setDataSource(final Context context, @NonNull final Uri url, @NonNull final Map<String, String> headers) {
    try {
      mMediaPlayer.setDataSource(context, url, headers);
    } catch (IOException e) {
      Log.w(TAG, "setDataSource: Error setting data source to MediaPlayer", e);
      if (mConnectPlayerCallback != null) {
        mConnectPlayerCallback.onError(this, ConnectPlayerCallback.CONNECT_PLAYER_IO_ERROR);
      }
    }
  }

  @Override public void setSurfaceTexture(final SurfaceTexture surfaceTexture) {
    // No Surface is kept in a field here; the wrapper built for the texture is released as soon as
    // it has been passed to the player.
    Surface surface = new Surface(surfaceTexture);
    mMediaPlayer.setSurface(surface);
    surface.release();
  }

  @Override public void setVolume(final float volumeLevel) {
    // The same level is applied to the left and right channels.
    mMediaPlayer.setVolume(volumeLevel, volumeLevel);
  }
}
