package com.elnotra.ui.rest.nga.data;

/**
 * Extends SingletonObject itself, unlike SiteState, so it carries whatever that base class holds.
 */
public class SummaryState extends SingletonObject {
    
    protected String armType;
    /**
     * A primitive long, so an unset value reads 0 and cannot be told apart from a timestamp of 0.
     */
    protected long delayEndTs;
    /**
     * The three counts are primitive longs. They default to 0, so "none" and "never set" look the
     * same, and no setter rejects negative values.
     */
    protected long numMotion;
    protected long numOpen;
    protected long numTrouble;
    /**
     * The text and icon fields below are plain Strings stored as given, null included.
     */
    protected String sensorStatusTxt;
    protected String sound;
    protected String  statusTxt;
    protected String systemIcon;
    
    
    /**
     * @return the armType
     */
    public String getArmType() {
        return armType;
    }
    /**
     * @return the delayEndTs
     */
    public long getDelayEndTs() {
        return delayEndTs;
    }
    /**
     * @return the numMotion
     */
    public long getNumMotion() {
        return numMotion;
    }
    /**
     * @return the numOpen
     */
    public long getNumOpen() {
        return numOpen;
    }
    /**
     * @return the numTrouble
     */
    public long getNumTrouble() {
        return numTrouble;
    }
    /**
     * @return the sensorStatusTxt
     */
    public String getSensorStatusTxt() {
        return sensorStatusTxt;
    }
    /**
     * @return the sound
     */
    public String getSound() {
        return sound;
    }
    /**
     * @return the statusTxt
     */
    public String getStatusTxt() {
        return statusTxt;
    }
    /**
     * @return the systemIcon
     */
    public String getSystemIcon() {
        return systemIcon;
    }
    /**
     * @param armType the armType to set
     */
    public void setArmType(String armType) {
        this.armType = armType;
    }
    /**
     * @param delayEndTs the delayEndTs to set
     */
    public void setDelayEndTs(long delayEndTs) {
        this.delayEndTs = delayEndTs;
    }
    /**
     * @param numMotion the numMotion to set
     */
    public void setNumMotion(long numMotion) {
        this.numMotion = numMotion;
    }
    /**
     * @param numOpen the numOpen to set
     */
    public void setNumOpen(long numOpen) {
        this.numOpen = numOpen;
    }
    /**
     * @param numTrouble the numTrouble to set
     */
    public void setNumTrouble(long numTrouble) {
        this.numTrouble = numTrouble;
    }
    /**
     * @param sensorStatusTxt the sensorStatusTxt to set
     */
    public void setSensorStatusTxt(String sensorStatusTxt) {
        this.sensorStatusTxt = sensorStatusTxt;
    }
    /**
     * @param sound the sound to set
     */
    public void setSound(String sound) {
        this.sound = sound;
    }
    /**
     * @param statusTxt the statusTxt to set
     */
    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }
    /**
     * @param systemIcon the systemIcon to set
     */
    public void setSystemIcon(String systemIcon) {
        this.systemIcon = systemIcon;
    }
    
    

}
