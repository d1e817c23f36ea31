/*
 * Wraps a remote-control sensor so its status reflects the gateway and security panel it belongs
 * to. Most calls forward to the wrapped sensor. The no-argument icon, sort order, status text and
 * interest methods first gather flags from this wrapper, so its own answers replace the wrapped
 * sensor's: alarm comes from the panel, and the remote is never open, tripped, in motion or
 * bypassed. Rule, alert and bypass setters do nothing.
 */
package com.elnotra.ui.rest.nga.remote;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.gateway.Gateway;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.sensor.Sensor;

/**
 * The Decorator pattern is used to attach gateway information(offline status) to
 * remote control. The decorator implements all the methods in an Item, and then
 * forwards the calls to the wrapped Item. Use decorator to override what need to be overridden. 
 *
 */
public class RemoteDecorator implements Sensor{

	/**
	 * Dereferenced without a null check in getStatusText, so it must be non-null.
	 */
	private Gateway gateway;
	/**
	 * May be null; then the remote is never in alarm and panel offline state is ignored.
	 */
	private SecurityPanel securityPanel;
	/**
	 * Receives every forwarded call; its item also supplies the id.
	 */
	private Sensor remoteSensor;
	public RemoteDecorator(Gateway gateway, SecurityPanel securityPanel, Sensor remoteSensor){
		this.gateway=gateway;
		this.securityPanel=securityPanel;
		this.remoteSensor=remoteSensor;
	}

	@Override
	public String getAdditionalTags() {
		return remoteSensor.getAdditionalTags();
	}

	@Override
	public long getAlarmDelayTS() {
		// Remotes report no alarm delay, with or without a partition.
		return 0;
	}

	@Override
	public long getAlarmDelayTS(String partitionId) {
		return 0;
	}

	/**
	 * No bypass function is offered for any partition.
	 */
	@Override
	public Function getBypassFunction(String partitionId) {
		return null;
	}

	@Override
	public String getDevId() {
		return remoteSensor.getDevId();
	}

	@Override
	public String getGroupNumber() {
		// Remotes have no group number.
		return null;
	}

	@Override
	public String getIcon() {
		// Flags come from this wrapper's overrides, not the wrapped sensor, so isAlarm here
		// follows the panel.
		return remoteSensor.getIcon(
				isUnknown(),
				isAwol(),
				isInstalling(),
				isAlarm(),
				isTamper(),
				isTrouble(),
				isTripped(),
				isLowBattery(),
				isOpen(),
				isMotion());
	}

	@Override
	public String getIcon(boolean isUnknown, boolean isAwol, boolean isInstalling,
			boolean isAlarm, boolean isTamper, boolean isTrouble,
			boolean isTripped, boolean isLowBattery, boolean isOpen, boolean isMotion) {
		// Explicit flags pass through unchanged; the wrapper adds nothing in this form.
		return remoteSensor.getIcon(isUnknown, isAwol, isInstalling,
				isAlarm, isTamper, isTrouble,
				isTripped, isLowBattery, isOpen, isMotion );
	}

	@Override
	public String getId() {
    	// An item of type "remote" with index 3 gets the id "remote-3"; other types keep the
    	// wrapped sensor's id.
    	if( "remote".equals(remoteSensor.getItem().getType())){
    		return remoteSensor.getItem().getType()+"-"+remoteSensor.getItem().getIndex();
    	}
    	return remoteSensor.getId();
	}

	@Override
	public Instance getInstance() {
		return remoteSensor.getInstance();
	}

	@Override
	public ItemList.Item getItem() {
		return remoteSensor.getItem();
	}

	@Override
	public String getName() {
		return remoteSensor.getName();
	}

	@Override
	public String getNotTriggeredValue(ICGlobal resources) {
		return remoteSensor.getNotTriggeredValue(resources);
	}

	@Override
	public String getSensorState(boolean displayBypass, ICGlobal resources) {
		return remoteSensor.getSensorState(displayBypass, resources);
	}

	@Override
	public int getSortOrder() {
		// Same flag gathering as getIcon, with bypassed always false here.
		return remoteSensor.getSortOrder(
				isAlarm(),			// alarm point
				isTripped(),
				isTamper(),			// tamper 
				isTrouble(),		// trouble (connectivity)
				isLowBattery(),		// low-battery 
				isAwol(),			// awol
				isUnknown(),
				isInstalling(),
				isOpen(),
				isMotion(),
				isBypassed());
	}

	@Override
	public int getSortOrder(boolean isAlarm, boolean isTripped, boolean isTamper,
			boolean isTrouble, boolean isLowBattery, boolean isAwol,
			boolean isUnknown, boolean isInstalling, boolean isOpen, boolean isMotion, boolean isBypassed) {
		return remoteSensor.getSortOrder(
				isAlarm,			// alarm point
				isTripped,
				isTamper,			// tamper 
				isTrouble,		// trouble (connectivity)
				isLowBattery,		// low-battery 
				isAwol,			// awol
				isUnknown,
				isInstalling, 
				isOpen, 
				isMotion,
				isBypassed);
	}

	@Override
	public String getStatusMediaType() {
		return remoteSensor.getStatusMediaType();
	}

	@Override
	public String getStatusText(ICGlobal resources) {
		// If the gateway or a present panel is offline, health is reported unknown before any flag
		// is checked.
		if( gateway.isOffline() || (securityPanel!=null && securityPanel.isOffline()) ){
			return resources.string("STR.DEVICE.HEALTH.UNKNOWN");		
		}
		// Reached only when both are online; the flags again come from this wrapper.
		return remoteSensor.getStatusText(
				isMasked(), 			// masked
				isUnknown(),			// unknown
				isAwol(),				// A.W.O.L
				isInstalling(),												// installing
				isAlarm(),					// alarm
				isTamper(),					// tamper 
				isTrouble(),		// trouble (connectivity)
				isLowBattery(),			// low-battery 
				isBypassed(),				// bypassed_text
				isTripped(),
				resources);
	}

	@Override
	public String getStatusText(boolean isMasked, boolean isUnknown,
			boolean isAwol, boolean isInstalling, boolean isAlarm,
			boolean isTamper, boolean isTrouble, boolean isLowBattery,
			boolean isBypassed, boolean isTripped, ICGlobal resources) {
		return remoteSensor.getStatusText(isMasked, isUnknown, isAwol,
				isInstalling, isAlarm, isTamper, isTrouble, isLowBattery, isBypassed, isTripped, resources);
	}

	@Override
	public String getTriggeredValue(ICGlobal resources) {
		return remoteSensor.getTriggeredValue(resources);
	}

	@Override
	public String getZone() {
		return remoteSensor.getZone();
	}

	@Override
	public boolean isAlarm() {
        // remote is alarmed if the security panel reports its zone as breached and not silent
        return( 
        		(securityPanel!=null)
        		&& securityPanel.isBreachedZoneAndNotSilent(this.remoteSensor)
        		);
	}

	@Override
	public boolean isAlertWhenAwayEnabled() {
		return false;
	}

	@Override
	public boolean isAlertWhenHomeEnabled() {
		return false;
	}

	@Override
	public boolean isAwol() {
		return remoteSensor.isAwol();
	}

	@Override
	public boolean isBypassed() {
	    // Never bypassed, which also feeds the sort order, status text and interest checks.
	    return false;
	}

	@Override
	public boolean isInstalling() {
		return remoteSensor.isInstalling();
	}

	@Override
	public boolean isInteresting() {
		// Interest is judged by the wrapped sensor from this wrapper's flags.
		return remoteSensor.isInteresting( 
				isAlarm(), isTamper(), isLowBattery(), isTrouble(), isInstalling(), isAwol(), isBypassed(), isTripped(), isOpen(), isMotion() );
	}

	@Override
	public boolean isInteresting(boolean isAlarm, boolean isTamper,
			boolean isLowBattery, boolean isTrouble, boolean isInstalling,
			boolean isAwol, boolean isBypassed, boolean isTripped, boolean isOpen, boolean isMotion) {
		return remoteSensor.isInteresting( 
				isAlarm, isTamper, isLowBattery, isTrouble, isInstalling, isAwol, isBypassed, isTripped, isOpen, isMotion );
	}

	@Override
	public boolean isLowBattery() {
		return remoteSensor.isLowBattery();
	}

	@Override
	public boolean isMasked() {
		// remote can never be masked
		return false;
	}

	/**
	 * A remote reports no motion; isOpen and isTripped likewise return false.
	 */
	@Override
	public boolean isMotion() {
		return false;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	/**
	 * Rules are neither supported nor enabled, and the matching setter below ignores its input.
	 */
	@Override
	public boolean isRuleEnabled() {
		return false;
	}

	@Override
	public boolean isRuleSupported() {
		return false;
	}

	@Override
	public boolean isShownByDefault() {
		return remoteSensor.isShownByDefault();
	}

	@Override
	public boolean isTamper() {
	    return remoteSensor.isTamper();
	}

	@Override
	public boolean isTripped() {
		return false;
	}

	@Override
	public boolean isTrouble() {
		return remoteSensor.isTrouble();
	}

	@Override
	public boolean isUnknown() {
		return remoteSensor.isUnknown();
	}

	/**
	 * No-op, since alert-when-away is always reported off.
	 */
	@Override
	public void setAlertWhenAwayEnabled(boolean b) {
	}

	@Override
	public void setAlertWhenHomeEnabled(boolean b) {
	}

	@Override
	public void setRuleEnabled(boolean enabled) {
	}

	/**
	 * Preferences are handed to the wrapped sensor only.
	 */
	@Override
	public void setUserPreference(Preferences service) {
		remoteSensor.setUserPreference(service);
	}

	/**
	 * No-op; remotes have no bypass point to update.
	 */
	@Override
	public void updateBypassPoint(String partitionId) {
	}

}
