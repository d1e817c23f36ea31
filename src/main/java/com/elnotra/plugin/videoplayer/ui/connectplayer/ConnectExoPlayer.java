/*
 * Adapts an ExoPlayer instance to the ConnectPlayer interface and turns its events into
 * ConnectPlayerCallback calls. setDataSource must run before prepareAsync, which hands the player
 * the media source built there. Buffer progress is polled on the main thread by a self-reposting
 * runnable, started on prepare and again whenever the player enters buffering. release clears the
 * shared callback, which also ends that polling.
 */
package com.elnotra.plugin.videoplayer.ui.connectplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.Map;

public class ConnectExoPlayer extends BaseConnectPlayer
    implements Player.EventListener, VideoListener {

  private static final String TAG = ConnectExoPlayer.class.getSimpleName();

  /**
   * Handler on the main looper, so buffer polls run on the UI thread whatever thread built this
   * object.
   */
  private Handler mUIHandler;
  @NonNull private SimpleExoPlayer mExoPlayer;
  private DefaultHttpDataSourceFactory mHttpDataSourceFactory;
  private MediaSource mMediaSource;
  private Surface mVideoSurface;

  private void startBufferTracking() {
    // Dropping any queued poll first keeps a single polling loop alive even when tracking is
    // restarted mid-loop.
    mUIHandler.removeCallbacks(mBufferTrackingRunnable);
    mUIHandler.post(mBufferTrackingRunnable);
  }

  /**
   * Reports the buffered percentage and reposts itself every 100 ms until it reaches 100; for
   * example 40 schedules another run, 100 stops the loop. With no callback set, nothing is
   * reported and the loop ends.
   */
  private final Runnable mBufferTrackingRunnable = new Runnable() {
    @Override public void run() {
      if (mConnectPlayerCallback != null) {
        final int bufferPercentage = mExoPlayer.getBufferedPercentage();
        mConnectPlayerCallback.onBufferingUpdate(ConnectExoPlayer.this, bufferPercentage);
        if (bufferPercentage < 100) {
          mUIHandler.postDelayed(this, 100);
        }
      }
    }
  };

  ConnectExoPlayer(@NonNull SimpleExoPlayer exoPlayer, final DefaultHttpDataSourceFactory httpDataSourceFactory) {
    mUIHandler = new Handler(Looper.getMainLooper());
    mExoPlayer = exoPlayer;
    mExoPlayer.addListener((Player.EventListener) this);
    mExoPlayer.addVideoListener((VideoListener) this);
    mHttpDataSourceFactory = httpDataSourceFactory;
  }

  @Override public long getCurrentPosition() {
    return mExoPlayer.getCurrentPosition();
  }

  @Override public long getDuration() {
    return mExoPlayer.getDuration();
  }

  @Override public int getVideoHeight() {
    // No video format is known before a video track is selected, in which case the size reads as
    // 0.
    return mExoPlayer.getVideoFormat() == null ? 0 : mExoPlayer.getVideoFormat().height;
  }

  @Override public int getVideoWidth() {
    return mExoPlayer.getVideoFormat() == null ? 0 : mExoPlayer.getVideoFormat().width;
  }

  @Override public boolean isPlaying() {
    return mExoPlayer.getPlaybackState() == Player.STATE_READY && mExoPlayer.getPlayWhenReady();
  }

  @Override public void onPlayerError(final ExoPlaybackException error) {
    if (mConnectPlayerCallback != null) {
      // Renderer failures become unsupported-format errors, source (loading) failures become IO
      // errors and anything else is reported as unknown.
      switch (error.type) {
        case ExoPlaybackException.TYPE_RENDERER:
          mConnectPlayerCallback.onError(this, ConnectPlayerCallback.CONNECT_PLAYER_UNSUPPORTED_FORMAT_ERROR);
          break;
        case ExoPlaybackException.TYPE_SOURCE:
          mConnectPlayerCallback.onError(this, ConnectPlayerCallback.CONNECT_PLAYER_IO_ERROR);
          break;
        case ExoPlaybackException.TYPE_UNEXPECTED:
        default:
          mConnectPlayerCallback.onError(this, ConnectPlayerCallback.CONNECT_PLAYER_UNKNOWN_ERROR);
          break;
      }
    }
  }

  @Override public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
    if (mConnectPlayerCallback != null) {
      if (playbackState == Player.STATE_ENDED) {
        mConnectPlayerCallback.onPlaybackFinished(this);
      } else if (playbackState == Player.STATE_BUFFERING) {
        // Re-entering buffering, e.g. after a seek, restarts polling that may already have stopped
        // at 100 percent.
        startBufferTracking();
      }
    }
  }

  @Override
  public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
    if (mConnectPlayerCallback != null) {
      mConnectPlayerCallback.onVideoSizeChanged(this, width, height);
    }
  }

  @Override public void pause() {
    mExoPlayer.setPlayWhenReady(false);
  }

  @Override public void play() {
    // At the ended state, asking to play again would not restart the clip, so it is rewound to the
    // start first.
    if (mExoPlayer.getPlaybackState() == Player.STATE_ENDED) {
      mExoPlayer.seekTo(0L);
    }
    mExoPlayer.setPlayWhenReady(true);
  }

  @Override public void prepareAsync() {
    mExoPlayer.setMediaSource(mMediaSource);
    mExoPlayer.prepare();
    // onPlayerPrepared is reported right after prepare() is requested, before the player reaches
    // the ready state, unlike ConnectMediaPlayer which waits for MediaPlayer's onPrepared.
    if (mConnectPlayerCallback != null) {
      mConnectPlayerCallback.onPlayerPrepared(this);
    }
    startBufferTracking();
  }

  @Override public void release() {
    mExoPlayer.removeListener((Player.EventListener) this);
    mExoPlayer.removeVideoListener((VideoListener) this);
    mExoPlayer.release();
    if (mVideoSurface != null) {
      mVideoSurface.release();
    }
    // Clearing the callback makes any poll still queued on the handler exit without reporting or
    // reposting.
    mConnectPlayerCallback = null;
  }

  @Override public void seekTo(final long positionMs) {
    mExoPlayer.seekTo(positionMs);
  }

  @Override public void setDataSource(final Context context, @NonNull final Uri url, @NonNull final Map<String, String> headers) {
    // Headers from an earlier call are cleared so only this call's headers go out with requests
    // made by this factory.
    mHttpDataSourceFactory.getDefaultRequestProperties().clear();
    for (String headerName : headers.keySet()) {
      mHttpDataSourceFactory.getDefaultRequestProperties().set(headerName, headers.get(headerName));
    }
    mMediaSource = new ProgressiveMediaSource.Factory(mHttpDataSourceFactory).createMediaSource(MediaItem.fromUri(url));
  }

  @Override public void setSurfaceTexture(final SurfaceTexture surfaceTexture) {
    final Surface previousSurface = mVideoSurface;
    mVideoSurface = new Surface(surfaceTexture);
    mExoPlayer.setVideoSurface(mVideoSurface);
    // The old surface is released only after the player has switched to the new one.
    if (previousSurface != null) {
      previousSurface.release();
    }
  }

  @Override public void setVolume(final float volumeLevel) {
    mExoPlayer.setVolume(volumeLevel);
  }
}
