/*
 * Command to play a sound. Its sound choice sits in PlaySoundParams, which is null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class PlaySound extends Command {
    protected PlaySoundParams params;

    public PlaySoundParams getParams() {
        return params;
    }

    public void setParams(PlaySoundParams params) {
        this.params = params;
    }
}
