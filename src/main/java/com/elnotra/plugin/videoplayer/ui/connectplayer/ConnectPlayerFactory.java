package com.elnotra.plugin.videoplayer.ui.connectplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.concurrent.TimeUnit;

/**
 * Every call creates a new underlying player that the caller owns and must release.
 */
public class ConnectPlayerFactory {

  public ConnectPlayer getPlayer(@NonNull Context context) {
    // Use ExoPlayer by default
    return this.getConnectExoPlayer(context);
  }

  public ConnectPlayer getConnectMediaPlayer() {
    MediaPlayer mediaPlayer = new MediaPlayer();
    // Keeps the screen on only while playback runs.
    mediaPlayer.setScreenOnWhilePlaying(true);
    // Audio goes through the voice-call stream rather than the music stream.
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

    return new ConnectMediaPlayer(mediaPlayer);
  }

  /**
   * 10 minutes is 600000 ms, which fits easily in an int. Both load control settings below use it.
   */
  private static final int MAX_MINUTES_BUFFERED = 10;

  public ConnectPlayer getConnectExoPlayer(@NonNull Context context) {
    final DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
    loadControlBuilder.a((int) TimeUnit.MINUTES.toMillis(MAX_MINUTES_BUFFERED));
    loadControlBuilder.b((int) TimeUnit.MINUTES.toMillis(MAX_MINUTES_BUFFERED));
    final SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context),
        new DefaultTrackSelector(), loadControlBuilder.a());
    final AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
    audioAttributesBuilder.a();
    exoPlayer.a(audioAttributesBuilder.b());

    final DefaultHttpDataSourceFactory httpDataSourceFactory =
        new DefaultHttpDataSourceFactory("Android-VideoPlayerModule");

    return new ConnectExoPlayer(exoPlayer, httpDataSourceFactory);
  }
}
