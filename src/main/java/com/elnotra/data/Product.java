/*
 * Records which features a product has enabled, alongside its ProductName, on top of Endpoint.
 * Each flag is a boxed Boolean with an is-getter and a setter, so every flag has three states:
 * true, false, or null when not given.
 */
package com.elnotra.data;

/**
 * <p>Entity describing a product and its enabled features
 */
public class Product extends Endpoint {

	/**
	 * Because these are Boolean objects, if (product.isAlarmEnabled()) throws NullPointerException
	 * when the flag was never set. Boolean.TRUE.equals(product.isAlarmEnabled()) instead treats
	 * null as false.
	 */
	protected Boolean alarmEnabled;

	protected Boolean cellularEnabled;

	protected Boolean cpeRestApiEnabled;

	protected Boolean localAppEnabled;

	protected Boolean monitorable;

	/**
	 * ProductName.fromValue matches only the exact lower-case text converge or insight. Any other
	 * input, null included, throws IllegalArgumentException.
	 */
	protected ProductName name;

	protected Boolean sceneEnabled;

	protected Boolean securityZoneEnabled;

	protected Boolean takeoverEnabled;

    public ProductName getName() {
        return name;
    }

    public Boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public Boolean isCellularEnabled() {
        return cellularEnabled;
    }

    public Boolean isCpeRestApiEnabled() {
        return cpeRestApiEnabled;
    }

    public Boolean isLocalAppEnabled() {
        return localAppEnabled;
    }

    public Boolean isMonitorable() {
        return monitorable;
    }

    public Boolean isSceneEnabled() {
        return sceneEnabled;
    }

    public Boolean isSecurityZoneEnabled() {
        return securityZoneEnabled;
    }

    public Boolean isTakeoverEnabled() {
        return takeoverEnabled;
    }

    public void setAlarmEnabled(Boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public void setCellularEnabled(Boolean cellularEnabled) {
        this.cellularEnabled = cellularEnabled;
    }

    public void setCpeRestApiEnabled(Boolean cpeRestApiEnabled) {
        this.cpeRestApiEnabled = cpeRestApiEnabled;
    }

    public void setLocalAppEnabled(Boolean localAppEnabled) {
        this.localAppEnabled = localAppEnabled;
    }

    public void setMonitorable(Boolean monitorable) {
        this.monitorable = monitorable;
    }

    public void setName(ProductName name) {
        this.name = name;
    }

    public void setSceneEnabled(Boolean sceneEnabled) {
        this.sceneEnabled = sceneEnabled;
    }

    public void setSecurityZoneEnabled(Boolean securityZoneEnabled) {
        this.securityZoneEnabled = securityZoneEnabled;
    }

    public void setTakeoverEnabled(Boolean takeoverEnabled) {
        this.takeoverEnabled = takeoverEnabled;
    }
}
