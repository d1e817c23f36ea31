/*
 * Wraps another Sensor and forwards nearly every call to it, adding context from a gateway and a
 * security panel. isAlarm is replaced by the panel's judgement of whether the sensor's zone is
 * breached and not silent. getStatusText first reports unknown health when the gateway or panel is
 * offline. The no-argument getIcon, getSortOrder, isInteresting and getStatusText compute their
 * flags through this decorator's own is methods, so the panel-based alarm flag reaches the wrapped
 * sensor's computations instead of its own isAlarm.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.gateway.Gateway;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;

public class SensorDecorator implements Sensor {

	/**
	 * getStatusText calls isOffline on this field before anything else, so it must be non-null
	 * whenever that method is used.
	 */
	private Gateway gateway;
	/**
	 * May be null; isAlarm then returns false and getStatusText skips the panel check.
	 */
	private SecurityPanel securityPanel;
	private Sensor sensor;

	public SensorDecorator(Gateway gateway, SecurityPanel securityPanel, Sensor sensor) {
		this.gateway = gateway;
		this.securityPanel = securityPanel;
		this.sensor = sensor;
	}

	@Override
	public String getAdditionalTags() {
		return sensor.getAdditionalTags();
	}

	@Override
	public long getAlarmDelayTS() {
		return sensor.getAlarmDelayTS();
	}

	@Override
	public long getAlarmDelayTS(String partition) {
		return sensor.getAlarmDelayTS(partition);
	}

	@Override
	public Function getBypassFunction(String state){ return  sensor.getBypassFunction(state);}

	@Override
	public String getDevId() {
		return sensor.getDevId();
	}

	@Override
	public String getGroupNumber() {
		return sensor.getGroupNumber();
	}

	@Override
	public String getIcon() {
		// The flags come from this object, not the wrapped one, so the panel-derived alarm decides
		// the icon.
		return sensor.getIcon(isUnknown(), isAwol(), isInstalling(), isAlarm(), isTamper(), isTrouble(), isTripped(), isLowBattery(), isOpen(), isMotion());
	}

	@Override
	public String getIcon(boolean isUnknown, boolean isAwol, boolean isInstalling, boolean isAlarm, boolean isTamper, boolean isTrouble, boolean isTripped, boolean isLowBattery, boolean isOpen, boolean isMotion) {
		return sensor.getIcon(isUnknown, isAwol, isInstalling, isAlarm, isTamper, isTrouble, isTripped, isLowBattery, isOpen, isMotion);
	}

	@Override
	public String getId() {
		return sensor.getId();
	}

	@Override
	public Instance getInstance() {
		return sensor.getInstance();
	}

	@Override
	public ItemList.Item getItem() {
		return sensor.getItem();
	}

	@Override
	public String getName() {
		return sensor.getName();
	}

	@Override
	public String getNotTriggeredValue(ICGlobal i18n) {
		return sensor.getNotTriggeredValue(i18n);
	}

	@Override
	public String getSensorState(boolean isAffectivelySolid, ICGlobal i18n) {
		return sensor.getSensorState(isAffectivelySolid, i18n);
	}

	@Override
	public int getSortOrder() {
		// The argument order differs from getIcon and must match the wrapped sensor's parameter
		// order exactly; a swap would silently mix up the flags.
		return sensor.getSortOrder(isAlarm(), isTripped(), isTamper(), isTrouble(), isLowBattery(), isAwol(), isUnknown(), isInstalling(), isOpen(), isMotion(), isBypassed());
	}

	@Override
	public int getSortOrder(boolean isAlarm, boolean isTripped, boolean isTamper, boolean isTrouble, boolean isLowBattery, boolean isAwol, boolean isUnknown, boolean isInstalling, boolean isOpen, boolean isMotion, boolean isBypassed) {
		return sensor.getSortOrder(isAlarm, isTripped, isTamper, isTrouble, isLowBattery, isAwol, isUnknown, isInstalling, isOpen, isMotion, isBypassed);
	}

	@Override
	public String getStatusMediaType() {
		return sensor.getStatusMediaType();
	}

	@Override
	public String getStatusText(ICGlobal i18n) {
		// When offline, the health-unknown text is returned and no point value is read at all.
		if (gateway.isOffline() || (securityPanel != null && securityPanel.isOffline())) {
			return i18n.string("STR.DEVICE.HEALTH.UNKNOWN");
		} else {
			// Each flag is evaluated here through the decorator, including the panel-based
			// isAlarm.
			return sensor.getStatusText(isMasked(), isUnknown(), isAwol(), isInstalling(), isAlarm(), isTamper(), isTrouble(), isLowBattery(),isBypassed(), isTripped(),i18n);
		}
	}

	@Override
	public String getStatusText(boolean isMasked, boolean isUnknown, boolean isAwol, boolean isInstalling, boolean isAlarm, boolean isTamper, boolean isTrouble, boolean isLowBattery, boolean isBypassed,boolean isTripped, ICGlobal i18n) {
		return sensor.getStatusText(isMasked, isUnknown, isAwol, isInstalling, isAlarm, isTamper, isTrouble, isLowBattery, isBypassed,isTripped,i18n);
	}

	@Override
	public String getTriggeredValue(ICGlobal i18n) {
		return sensor.getTriggeredValue(i18n);
	}

	@Override
	public String getZone() {
		return sensor.getZone();
	}

	@Override
	public boolean isAlarm() {
		// The wrapped sensor's own isAlarm is never consulted; only the panel's breached-zone test
		// matters.
		if (securityPanel != null && securityPanel.isBreachedZoneAndNotSilent(sensor)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAlertWhenAwayEnabled() {
		return sensor.isAlertWhenAwayEnabled();
	}

	@Override
	public boolean isAlertWhenHomeEnabled() {
		return sensor.isAlertWhenHomeEnabled();
	}

	@Override
	public boolean isAwol() {
		return sensor.isAwol();
	}

	@Override
	public boolean isBypassed() {
		return sensor.isBypassed();
	}

	@Override
	public boolean isInstalling() {
		return sensor.isInstalling();
	}

	@Override
	public boolean isInteresting() {
		// Passing the decorator's flags means the panel alarm can make a sensor interesting, while
		// subclasses that always return true ignore the flags entirely.
		return sensor.isInteresting(isAlarm(), isTamper(), isLowBattery(), isTrouble(), isInstalling(), isAwol(), isBypassed(), isTripped(), isOpen(), isMotion());
	}

	@Override
	public boolean isInteresting(boolean isAlarm, boolean isTamper, boolean isLowBattery, boolean isTrouble, boolean isInstalling, boolean isAwol, boolean isBypassed, boolean isTripped, boolean isOpen, boolean isMotion) {
		return sensor.isInteresting(isAlarm, isTamper, isLowBattery, isTrouble, isInstalling, isAwol, isBypassed, isTripped, isOpen, isMotion);
	}

	@Override
	public boolean isLowBattery() {
		return sensor.isLowBattery();
	}

	@Override
	public boolean isMasked() {
		return sensor.isMasked();
	}

	@Override
	public boolean isMotion() {
		return sensor.isMotion();
	}

	@Override
	public boolean isOpen() {
		return sensor.isOpen();
	}

	@Override
	public boolean isRuleEnabled() {
		return sensor.isRuleEnabled();
	}

	@Override
	public boolean isRuleSupported() {
		return sensor.isRuleSupported();
	}

	@Override
	public boolean isShownByDefault() {
		return sensor.isShownByDefault();
	}

	@Override
	public boolean isTamper() {
		return sensor.isTamper();
	}

	@Override
	public boolean isTripped() {
		return sensor.isTripped();
	}

	@Override
	public boolean isTrouble() {
		return sensor.isTrouble();
	}

	@Override
	public boolean isUnknown() {
		return sensor.isUnknown();
	}

	@Override
	public void setAlertWhenAwayEnabled(boolean alertWhenAwayEnabled) {
		sensor.setAlertWhenAwayEnabled(alertWhenAwayEnabled);
	}

	@Override
	public void setAlertWhenHomeEnabled(boolean alertWhenHomeEnabled) {
		sensor.setAlertWhenHomeEnabled(alertWhenHomeEnabled);
	}

	@Override
	public void setRuleEnabled(boolean ruleEnabled) {
		sensor.setRuleEnabled(ruleEnabled);
	}

	@Override
	public void setUserPreference(Preferences uPrefs) {
		sensor.setUserPreference(uPrefs);
	}

	@Override
	public void updateBypassPoint(String newState){ sensor.updateBypassPoint(newState); }
}
