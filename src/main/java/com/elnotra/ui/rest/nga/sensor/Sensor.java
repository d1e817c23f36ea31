/*
 * Declares what a sensor object exposes: its identity and links into the data model, rule and
 * alert toggles, boolean status checks, and display text, icons and sort order. Most display
 * methods come as a short form and a form taking a row of boolean mode flags, so the caller picks
 * which view it renders.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.prefs.Preferences;

/**
 * Common interface that provides Sensor getter.
 *
 */
public interface Sensor {
	/**
	 * Interface fields are implicitly public static final. These six strings name sensor states in
	 * three pairs: tripped/okay, open/closed and motion/no motion.
	 */
	public final static String TRIPPED_STATE_KEY		= "STR.SENSOR.STATE.TRIPPED";
	public final static String OKAY_STATE_KEY			= "STR.SENSOR.STATE.OKAY";
	public final static String OPEN_STATE_KEY			= "STR.SENSOR.STATE.OPEN";
	public final static String CLOSED_STATE_KEY			= "STR.SENSOR.STATE.CLOSED";
	public final static String MOTION_STATE_KEY			= "STR.SENSOR.STATE.MOTION";
	public final static String NO_MOTION_STATE_KEY		= "STR.SENSOR.STATE.NO_MOTION";
	
	/**
	 * Each rule and alert setting has its own getter and setter, and the interface itself holds no
	 * state.
	 */
	public boolean isRuleSupported();
	public boolean isRuleEnabled();
	public void setRuleEnabled(boolean ruleEnabled);
	public boolean isAlertWhenHomeEnabled();
	public void setAlertWhenHomeEnabled(boolean alertWhenHomeEnabled);
	public boolean isAlertWhenAwayEnabled();
	public void setAlertWhenAwayEnabled(boolean alertWhenAwayEnabled);
	
	public String getId();
	public String getDevId();
	public Instance getInstance();
	public ItemList.Item getItem();
	public boolean isShownByDefault();
	public void setUserPreference(Preferences preferences);
	
	public String getGroupNumber();
	public String getZone();
	public String getName();
	
	public boolean isInteresting();
	/**
	 * The ten flags arrive by position, so a caller must keep this order; the last is doorMode,
	 * where the status text and sort order methods take bypassPointMode instead.
	 */
	public boolean isInteresting(boolean checkMode, boolean statusMode, boolean bypassMode, boolean portTypeMode, boolean zoneNumMode, boolean zoneTypeMode, boolean portIDMode, boolean motionMode, boolean installMode, boolean doorMode);
	
	public boolean isUnknown();
	public boolean isAlarm();
	public boolean isTamper();
	public boolean isLowBattery();
	public boolean isAwol();
	public boolean isInstalling();
	public boolean isMasked();
	public boolean isTrouble();
	public boolean isBypassed();
	public boolean isTripped();
	public boolean isMotion();
	public boolean isOpen();
	
	public String getAdditionalTags();
	public String getSensorState(boolean highlight, ICGlobal icGlobal);
	
	/**
	 * This takes the same first nine flags as isInteresting, then bypassPointMode and an ICGlobal.
	 */
	public String getStatusText(boolean checkMode, boolean statusMode, boolean bypassMode, boolean portTypeMode, boolean zoneNumMode, boolean zoneTypeMode, boolean portIDMode, boolean motionMode, boolean installMode, boolean bypassPointMode, ICGlobal icGlobal);
	/**
	 * This takes the same flags as the status text method, with highlight in place of the
	 * ICGlobal.
	 */
	public int    getSortOrder    (boolean checkMode, boolean statusMode, boolean bypassMode, boolean portTypeMode, boolean zoneNumMode, boolean zoneTypeMode, boolean portIDMode, boolean motionMode, boolean installMode, boolean bypassPointMode, boolean highlight);
	
	public String getStatusText(ICGlobal icGlobal);
	public int    getSortOrder();
	public long   getAlarmDelayTS	();
	/**
	 * This overload narrows the delay timestamp to the given contact device ID.
	 */
	public long   getAlarmDelayTS	(String contactDevId);
	
	public Function getBypassFunction(String prefix);
	public void      updateBypassPoint(String contactDevId);
	
	public String getIcon();
	/**
	 * The final flag here is alarm rather than a display mode.
	 */
	public String getIcon(boolean checkMode, boolean statusMode, boolean bypassMode, boolean portTypeMode, boolean zoneNumMode, boolean zoneTypeMode, boolean portIDMode, boolean motionMode, boolean installMode, boolean alarm);
	
	public String getStatusMediaType();
	
	public String getTriggeredValue(ICGlobal icGlobal);
	public String getNotTriggeredValue(ICGlobal icGlobal);
}
