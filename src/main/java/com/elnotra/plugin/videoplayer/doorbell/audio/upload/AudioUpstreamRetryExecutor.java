/*
 * Runs a chain of audio upstream retry steps on its own looper thread. An audio error schedules
 * the protocol's current step after that step's delay, unless that same step was already posted.
 * Once the step has run, the protocol is told of the error so it moves on to the step's fail step.
 * A CONNECTED status cancels pending steps and rewinds the protocol. Posted tasks share the
 * handler and protocol with dispose, so both lock on this object.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.upload;

import android.os.Handler;
import android.os.HandlerThread;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

public class AudioUpstreamRetryExecutor extends HandlerThread implements VideoPlayerInterfaces.AudioErrorListener, VideoPlayerInterfaces.AudioStatusListener {
    public static final String TAG = AudioUpstreamRetryExecutor.class.getName();
    private static int id;
    /**
     * Last step posted, compared by identity, so repeated errors before the protocol advances
     * don't post the same step twice.
     */
    private AudioUpstreamRetryStep mCurrentRetryStep;
    private Handler mHandler;
    private AudioUpstreamRetryProtocol mProtocol;

    public AudioUpstreamRetryExecutor(AudioUpstreamRetryProtocol protocol) {
        super(TAG + "#" + id);
        this.mProtocol = protocol;
    }

    private synchronized void dispose() {
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if (this.mProtocol != null) {
            this.mProtocol.dispose();
            this.mProtocol = null;
        }
    }

    public void interrupt() {
        super.interrupt();
        dispose();
    }

    public void onError(final VideoPlayerInterfaces.AudioErrorCode errorCode) {
        final AudioUpstreamRetryStep currentStep = this.mProtocol.getCurrentStep();
        // Schedule each retry step only once, then let the protocol advance to its fail step
        if (currentStep != null && this.mCurrentRetryStep != currentStep) {
            Runnable retryTask = new Runnable() {
                public void run() {
                    currentStep.run();
                    synchronized (AudioUpstreamRetryExecutor.this) {
                        if (AudioUpstreamRetryExecutor.this.mProtocol != null) {
                            AudioUpstreamRetryExecutor.this.mProtocol.onError(errorCode);
                        }
                    }
                }
            };
            if (this.mHandler == null) {
                // Created lazily. getLooper waits for the thread's looper, so start must have been
                // called before the first error arrives.
                this.mHandler = new Handler(getLooper());
            }
            if (currentStep.getExecuteDelay() > 0) {
                this.mHandler.postDelayed(retryTask, currentStep.getExecuteDelay());
            } else {
                this.mHandler.post(retryTask);
            }
            this.mCurrentRetryStep = currentStep;
        }
    }

    public void onStatusChange(VideoPlayerInterfaces.AudioStatusCode status) {
        switch (status) {
            case CONNECTED:
                if (this.mHandler != null) {
                    this.mHandler.removeCallbacksAndMessages(null);
                }
                // Cleared so the rewound root step can be scheduled again on the next error.
                this.mCurrentRetryStep = null;
                if (this.mProtocol != null) {
                    this.mProtocol.onStatusChange(status);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public boolean quit() {
        // Disposal runs before the looper stops, so pending retries are removed and the protocol
        // released first.
        dispose();
        return super.quit();
    }

    public boolean quitSafely() {
        dispose();
        return super.quitSafely();
    }
}
