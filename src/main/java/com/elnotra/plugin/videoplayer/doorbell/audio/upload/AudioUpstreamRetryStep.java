/*
 * One retry action with an optional delay and a fail step to try next, so steps form a chain.
 * setFailStep returns its argument, so root.setFailStep(a).setFailStep(b) builds the chain root,
 * a, b.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.upload;

public abstract class AudioUpstreamRetryStep implements Runnable {
    private AudioUpstreamRetryStep mFailStep;
    private long mExecuteDelay;

    public AudioUpstreamRetryStep() {

    }

    public AudioUpstreamRetryStep(long mExecuteDelay) {
        this.mExecuteDelay = mExecuteDelay;
    }

    public AudioUpstreamRetryStep setFailStep(AudioUpstreamRetryStep failStep) {
        this.mFailStep = failStep;
        return failStep;
    }

    AudioUpstreamRetryStep getFailStep() {
        return this.mFailStep;
    }

    long getExecuteDelay() {
        return this.mExecuteDelay;
    }

    public abstract void run();

    /**
     * Two steps are equal when they have the same class, the same delay and equal fail chains,
     * which are compared recursively down to the end of the chain.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AudioUpstreamRetryStep that = (AudioUpstreamRetryStep) o;
        if (this.mExecuteDelay != that.mExecuteDelay) {
            return false;
        }
        if (this.mFailStep != null) {
            return this.mFailStep.equals(that.mFailStep);
        }
        if (that.mFailStep == null) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return ((((int) (this.mExecuteDelay ^ (this.mExecuteDelay >>> 32))) * 31) + (this.mFailStep != null ? this.mFailStep.hashCode() : 0));
    }
}
