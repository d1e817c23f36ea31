/*
 * Wraps a single LiveVideo reference in an Endpoint subtype; getLiveVideo returns null until it is
 * set.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Media
    extends Endpoint
{

    protected LiveVideo liveVideo;

    public LiveVideo getLiveVideo() {
        return liveVideo;
    }

    public void setLiveVideo(LiveVideo value) {
        this.liveVideo = value;
    }

}
