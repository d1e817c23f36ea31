/*
 * Holds routing settings for a gateway as an Endpoint subclass: a Preferences object, a numeric
 * id, a gateway group name and a site id, each read and written directly.
 */
package com.elnotra.data;

/**
 * Gateway routing info
 * 
 */
public class GatewayRoutingInfo extends Endpoint {

	protected Preferences preferences;
	/**
	 * Boxed Long, so an unset id is null.
	 */
	protected Long id;
	protected String lwGatewayGroup;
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
