/*
 * Holds a kit's part number, scan time, whether a site was created and that site's id, each with a
 * getter and setter and no checks.
 */
package com.elnotra.data;

/**
 * <p>Kit entity for storing kit information
 */
public class Kit extends Endpoint {

	protected String partNumber;

	/**
	 * Primitive long, so a scan time that was never set reads as 0 rather than null.
	 */
	protected long scanTime;

	/**
	 * Primitive boolean, so it defaults to false until set.
	 */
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

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setSiteCreated(boolean siteCreated) {
        this.siteCreated = siteCreated;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
