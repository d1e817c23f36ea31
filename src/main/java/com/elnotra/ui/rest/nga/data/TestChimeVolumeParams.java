package com.elnotra.ui.rest.nga.data;

/**
 * Parameters for a chime volume test: a tone choice and a volume range, both null until set and
 * both stored by reference.
 */
public class TestChimeVolumeParams {
    
    protected ChangeChimeRuleStateSelectOptions toneId;
    protected CommandRange volume;
    
    /**
     * @return the toneId
     */
    public ChangeChimeRuleStateSelectOptions getToneId() {
        return toneId;
    }
    /**
     * @return the volume
     */
    public CommandRange getVolume() {
        return volume;
    }
    /**
     * @param toneId the toneId to set
     */
    public void setToneId(ChangeChimeRuleStateSelectOptions toneId) {
        this.toneId = toneId;
    }
    /**
     * @param volume the volume to set
     */
    public void setVolume(CommandRange volume) {
        this.volume = volume;
    }
    
    

}
