/*
 * Adds one LiveVideo reference to Endpoint, null until set and replaced whole by the setter.
 */
package com.elnotra.data;

/**
 * <p>Entity for managing media operations
 */
public class Media extends Endpoint {

	protected LiveVideo liveVideo;

    public LiveVideo getLiveVideo() {
        return liveVideo;
    }

    public void setLiveVideo(LiveVideo liveVideo) {
        this.liveVideo = liveVideo;
    }
}
