/*
 * Links an account number, dnis, sim and site id, all held as strings, with an optional id and the
 * inherited Endpoint fields.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class DnisAccountSite
extends Endpoint
{

    /**
     * Kept as a String, so leading zeros and any non-digit characters stay exactly as given.
     */
    protected String accountNumber;
    protected String dnis;
    /**
     * Boxed Long, so an unset id reads as null rather than 0.
     */
    protected Long id;
    protected String sim;
    protected String siteId;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDnis() {
        return dnis;
    }

    public Long getId() {
        return id;
    }

    public String getSim() {
        return sim;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setAccountNumber(String value) {
        this.accountNumber = value;
    }

    public void setDnis(String value) {
        this.dnis = value;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public void setSim(String value) {
        this.sim = value;
    }

    public void setSiteId(String value) {
        this.siteId = value;
    }

}
