/*
 * Associates a site id with an lwGatewayGroup string and a Preferences object, plus an optional id
 * and the Endpoint fields.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class GatewayRoutingInfo
extends Endpoint
{

    /**
     * Boxed Long, so an unset id reads as null.
     */
    protected Long id;
    protected String lwGatewayGroup;
    protected Preferences preferences;
    protected String siteId;

    public Long getId() {
        return id;
    }

    public String getLwGatewayGroup() {
        return lwGatewayGroup;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public void setLwGatewayGroup(String value) {
        this.lwGatewayGroup = value;
    }

    public void setPreferences(Preferences value) {
        this.preferences = value;
    }

    public void setSiteId(String value) {
        this.siteId = value;
    }

}
