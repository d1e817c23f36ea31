/*
 * Records a kit by partNumber and siteId together with a scanTime and a siteCreated flag; all four
 * are plain fields set through unchecked setters.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Kit
    extends Endpoint
{

    protected String partNumber;
    /**
     * scanTime and siteCreated are primitives, so an unset kit reports 0 and false, and these
     * values look the same as real ones.
     */
    protected long scanTime;
    protected boolean siteCreated;
    protected String siteId;

    public String getPartNumber() {
        return partNumber;
    }

    public long getScanTime() {
        return scanTime;
    }

    public String getSiteId() {
        return siteId;
    }

    public boolean isSiteCreated() {
        return siteCreated;
    }

    public void setPartNumber(String value) {
        this.partNumber = value;
    }

    public void setScanTime(long value) {
        this.scanTime = value;
    }

    public void setSiteCreated(boolean value) {
        this.siteCreated = value;
    }

    public void setSiteId(String value) {
        this.siteId = value;
    }

}
