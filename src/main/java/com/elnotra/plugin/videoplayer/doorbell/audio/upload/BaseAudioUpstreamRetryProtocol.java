/*
 * Walks a step chain from a root. Each error moves to the current step's fail step, ending at null
 * after the last one. Any status change rewinds to the root. Dispose drops both references, so
 * getCurrentStep then returns null.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.upload;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

public class BaseAudioUpstreamRetryProtocol implements AudioUpstreamRetryProtocol {
    private AudioUpstreamRetryStep mCurrentStep;
    private AudioUpstreamRetryStep mRoot;

    public BaseAudioUpstreamRetryProtocol(AudioUpstreamRetryStep mRoot) {
        this.mRoot = mRoot;
        this.mCurrentStep = mRoot;
    }

    private void reset() {
        this.mCurrentStep = this.mRoot;
    }

    public void dispose() {
        this.mRoot = null;
        this.mCurrentStep = null;
    }

    public AudioUpstreamRetryStep getCurrentStep() {
        return this.mCurrentStep;
    }

    public void onError(VideoPlayerInterfaces.AudioErrorCode errorCode) {
        if (this.mCurrentStep != null) {
            this.mCurrentStep = this.mCurrentStep.getFailStep();
        }
    }

    public void onStatusChange(VideoPlayerInterfaces.AudioStatusCode status) {
        reset();
    }
}
