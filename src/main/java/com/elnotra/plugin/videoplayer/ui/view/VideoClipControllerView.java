/*
 * Builds one horizontal row in code: a play/pause button, a seek bar that takes the remaining
 * width, and a time label. setPlayer resets the row to zero and shows the pause icon.
 * startProgressTracking then posts a runnable that reads the controller's duration, position and
 * buffer percentage every 500 ms until tracking stops. While the thumb is being dragged, mDragging
 * makes those reads skip so the thumb stays under the finger. The seek is sent once, on release. A
 * local completion broadcast, received only while the view is attached, switches the button to
 * play.
 */
package com.elnotra.plugin.videoplayer.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.ui.connectplayer.ConnectPlayerController;
import com.elnotra.plugin.videoplayer.ui.fragment.VideoClipFragment;

import java.util.Locale;

/**
 * Play/pause button, seek bar and time for a recorded clip. It drives the page's
 * {@link ConnectPlayerController} and, while tracking, follows its position twice a second.
 */
public class VideoClipControllerView extends LinearLayout {

    /**
     * Told on every user action (play, pause, seek), so the overlay stays up.
     */
    public interface OnControllerActionListener {
        void onAction();
    }

    /**
     * Delay in milliseconds between position reads, which gives two updates a second.
     */
    private static final long PROGRESS_UPDATE_MS = 500;

    private ImageButton mPlayButton;
    private SeekBar mSeekBar;
    private TextView mTime;
    private ConnectPlayerController mPlayer;
    private OnControllerActionListener mListener;
    /**
     * True from the start of a seek-bar touch to its release; updateProgress returns early while
     * it is set.
     */
    private boolean mDragging;
    /**
     * Gates re-posting of mProgressRunnable; clearing it together with removeCallbacks ends the
     * loop.
     */
    private boolean mTracking;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The flag is checked after each update, so a run that is already executing does not
            // re-arm once tracking has been stopped.
            if (mTracking) {
                postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    private final BroadcastReceiver mCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The clip ended: show play (which restarts it) and the full bar.
            updateProgress();
            updatePlayButton(false);
        }
    };

    public VideoClipControllerView(Context context) {
        super(context);
        init();
    }

    public VideoClipControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mPlayButton = new ImageButton(getContext());
        mPlayButton.setBackgroundColor(Color.TRANSPARENT);
        // Starts on the pause icon, matching setPlayer, which assumes playback is running.
        mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                // The choice follows the player's real state rather than the icon, so a stale icon
                // is corrected on the next tap.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    updatePlayButton(false);
                } else {
                    mPlayer.play();
                    updatePlayButton(true);
                }
                notifyAction();
            }
        });
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mSeekBar = new SeekBar(getContext());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here; updateProgress writes the label itself when it
                // moves the bar in code.
                if (fromUser) {
                    mTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                notifyAction();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                if (mPlayer != null) {
                    // The bar's max is the duration in ms, so the progress value is passed
                    // straight to seekTo as a position in ms.
                    mPlayer.seekTo(seekBar.getProgress());
                }
                notifyAction();
            }
        });
        // Zero width with weight 1 gives the bar all the space the button and label leave.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mTime = new TextView(getContext());
        mTime.setTextColor(Color.WHITE);
        mTime.setText(formatTime(0));
        addView(mTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void notifyAction() {
        if (mListener != null) {
            mListener.onAction();
        }
    }

    private void updatePlayButton(boolean playing) {
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        long duration = mPlayer.getDuration();
        long position = mPlayer.getCurrentPosition();
        // An unknown (negative) duration clamps to 0, and the position is capped at the duration.
        // For example, duration 90000 and position 91000 give max 90000 and progress 90000; a 40%
        // buffer gives secondary progress 36000.
        mSeekBar.setMax((int) Math.max(0, duration));
        mSeekBar.setProgress((int) Math.min(position, Math.max(0, duration)));
        mSeekBar.setSecondaryProgress((int) (duration * mPlayer.getBufferPercentage() / 100));
        mTime.setText(formatTime(position));
    }

    static String formatTime(long ms) {
        // Negative input shows 0:00. Minutes are not folded into hours: 75500 ms gives "1:15" and
        // 3725000 ms gives "62:05". Locale.US keeps ASCII digits.
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public void setOnControllerActionListener(OnControllerActionListener listener) {
        mListener = listener;
    }

    /**
     * Only resets the display; the bar's max keeps its old value and polling does not start until
     * startProgressTracking is called.
     */
    public void setPlayer(ConnectPlayerController player) {
        mPlayer = player;
        mSeekBar.setProgress(0);
        mTime.setText(formatTime(0));
        updatePlayButton(true);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * After a playback error the button is usable again, showing play.
     */
    public void enablePlayButton() {
        mPlayButton.setEnabled(true);
        updatePlayButton(false);
    }

    public void startProgressTracking() {
        mTracking = true;
        // Removing first means repeated start calls keep a single loop instead of stacking several
        // 500 ms loops.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
    }

    public void stopProgressTracking() {
        mTracking = false;
        removeCallbacks(mProgressRunnable);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Hiding stops polling; show does not restart it, so the caller must call
        // startProgressTracking again.
        stopProgressTracking();
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so completion broadcasts are handled only
        // while the view is in a window.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCompletedReceiver,
                new IntentFilter(VideoClipFragment.ACTION_CLIP_PLAYBACK_COMPLETED));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCompletedReceiver);
        // Also ends the polling loop, so no queued update runs against a detached view.
        stopProgressTracking();
        super.onDetachedFromWindow();
    }
}
