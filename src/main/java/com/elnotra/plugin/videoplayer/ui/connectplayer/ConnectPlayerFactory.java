/*
 * Builds ConnectPlayer instances over either ExoPlayer or Android's MediaPlayer, both routing
 * audio to voice-call output and each returned ready for setDataSource; getPlayer picks the
 * ExoPlayer variant.
 */
package com.elnotra.plugin.videoplayer.ui.connectplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.concurrent.TimeUnit;

public class ConnectPlayerFactory {

  public ConnectPlayer getPlayer(@NonNull Context context) {
    // Use ExoPlayer by default
    return this.getConnectExoPlayer(context);
  }

  public ConnectPlayer getConnectMediaPlayer() {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setScreenOnWhilePlaying(true);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

    return new ConnectMediaPlayer(mediaPlayer);
  }

  /**
   * Used as both the minimum and maximum buffer: 10 minutes is 600,000 ms, well within int range
   * for the casts below.
   */
  private static final int MAX_MINUTES_BUFFERED = 10;

  public ConnectPlayer getConnectExoPlayer(@NonNull Context context) {
    final DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
    // With min and max buffer equal, the player keeps loading until 10 minutes are buffered; the
    // start and rebuffer thresholds keep ExoPlayer's defaults.
    loadControlBuilder.setBufferDurationsMs((int) TimeUnit.MINUTES.toMillis(MAX_MINUTES_BUFFERED),
        (int) TimeUnit.MINUTES.toMillis(MAX_MINUTES_BUFFERED),
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
    final SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
        .setTrackSelector(new DefaultTrackSelector()).setLoadControl(loadControlBuilder.build()).build();
    final AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
    // Clip audio goes to the voice-call stream, as in getConnectMediaPlayer.
    audioAttributesBuilder.setUsage(C.USAGE_VOICE_COMMUNICATION);
    // The false argument leaves audio focus unhandled by ExoPlayer.
    exoPlayer.setAudioAttributes(audioAttributesBuilder.build(), false);

    // The string is the user agent sent with HTTP requests; this factory is shared with
    // ConnectExoPlayer, which sets its request headers.
    final DefaultHttpDataSourceFactory httpDataSourceFactory =
        new DefaultHttpDataSourceFactory("Android-VideoPlayerModule");

    return new ConnectExoPlayer(exoPlayer, httpDataSourceFactory);
  }
}
