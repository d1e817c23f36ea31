/*
 * Holds the sound selection as a CommandSelectOptions, null until setSoundId is called.
 */
package com.elnotra.ui.rest.nga.data;

public class PlaySoundParams {
    protected CommandSelectOptions soundId;

    public CommandSelectOptions getSoundId() {
        return soundId;
    }

    public void setSoundId(CommandSelectOptions soundId) {
        this.soundId = soundId;
    }
}
