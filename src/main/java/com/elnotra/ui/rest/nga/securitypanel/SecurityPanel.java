/*
 * Reads a security panel's state and turns raw strings into arm states, alarm statuses, UI tokens,
 * string-resource keys, sound names and trouble messages. Most readers prefer the v501
 * panelInstance points and otherwise need both panelDevice and the currentEntries given to
 * setCurrentEntries; with neither source they return "", 0 or an empty array. Raw arm and alarm
 * strings are matched in lower case against the lists in armStateMap and alarmStatusMap, which the
 * constructor fills. Alarm-delay checks add a per-type delay, taken from user preferences or
 * 30-minute defaults, to the alarm point's timestamp and compare the sum with the clock.
 * Subclasses supply only the chime point name.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.data.DeviceStatus;
import com.elnotra.data.Entries;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.CommandTextInput;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.InstanceStatus;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.sensor.Sensor;
import com.elnotra.ui.rest.nga.sensor.SensorList;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class SecurityPanel {
	
	/**
	 * Icons attached to trouble messages; getMessagesList appends the constant's name() as the
	 * last element of each message.
	 */
	public enum WARNING_ICON {
		devStatOK
		, devStatOffline
		, devStatInstalling
		, devStatTamper
		, devStatLowBatt
		, devStatAlarm
	}

	protected enum ProgModes {
		USER
		, PROGRAMMING
	}
	
	/**
	 * Token strings for panel states; getArmStateToken returns API_TOKEN_OFFLINE, and its other
	 * results are plain literals.
	 */
	public static final String API_TOKEN_AWAY 					= "away";
	public static final String API_TOKEN_DISARMED_WITH_ALARM 	= "disarmed_with_alarm";
	public static final String API_TOKEN_OFF 					= "off";
	public static final String API_TOKEN_STAY 					= "stay";
	public static final String API_TOKEN_NIGHT 					= "night";	
	public static final String API_TOKEN_EXIT					= "exit";
	public static final String API_TOKEN_ENTRY					= "entry";
	public static final String API_TOKEN_OFFLINE 				= "offline";
	public static final String API_TOKEN_SUBDISARMED			= "subdisarmed";
	public static final String API_TOKEN_UNKNOWN 				= "unknown";
	
	/**
	 * Key in the map from getCurrentArmOptions whose value is the string id of the master arm
	 * switch label, read by getArmLabelStringKey.
	 */
	public static final String ARM_OPTIONS_LABEL_KEY			= "ARM_OPTIONS_LABEL_KEY";
	
	/**
	 * One-shot clock override: when nonzero, the next isAlarmDelayed call uses it as "now" and
	 * then resets it to 0, so it affects exactly one delay check.
	 */
	long alarmNowTs = 0;
	/**
	 * Lower-case raw arm strings for each arm state; callers use get() without a null check, so
	 * every state they query must have an entry.
	 */
	private Map<SecurityPanelArmState, List<String>> armStateMap = new HashMap<SecurityPanelArmState, List<String>>();

	/**
	 * Lower-case raw alarm strings for each status; getAlarmState returns the first status whose
	 * list contains the value, so a string should appear under only one status.
	 */
	private Map<SecurityPanelAlarmStatus, List<String>> alarmStatusMap = new HashMap<SecurityPanelAlarmStatus, List<String>>();
	private boolean allowArmDuringLifeSafetyAlarm = false;
	private boolean allowDisarmForPanelTroubles = false;
	private boolean exitDelayEnabled = true;
	/**
	 * Preferred data source; when it is null, reads fall back to panelDevice plus currentEntries.
	 */
	private Instance panelInstance = null;
	private Device panelDevice = null;
	private Entries currentEntries = null;
	/**
	 * When null, getAlarmDelayTs uses the 30-minute defaults; when set, delays come from
	 * preferences given in seconds.
	 */
	private Preferences uPrefs = null;
	
	public List<String> armOptions = null;
	private SensorList sensorList;

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes, used only while no preferences are set.
	 */
	private static long DURESS_DEFAULT = 1000 * 60 * 30;
	private static long POLICE_HOLDUP_DEFAULT = 1000 * 60 * 30;
	private static long POLICE_PANIC_DEFAULT = 1000 * 60 * 30;
	
	/**
	 * Fills both lookup maps; currentEntries, sensorList and uPrefs stay null until their setters
	 * are called.
	 */
	public SecurityPanel(Instance panel, Device panelDevice) {
		panelInstance = panel;
		this.panelDevice = panelDevice;
		armOptions = new ArrayList<String>();
		initArmStateMap();
		initAlarmStatusMap();
		
	}
	
	/**
	 * Gives the string-resource key of the current alarm status, or "" when the raw value matches
	 * no status.
	 */
	private String alarmStatusKey() {
		return getAlarmState() != null ? getAlarmState().getSensorStatusKey() : "";
	}	
	
	private String getAlarmStateValue() {
		if (panelInstance != null) {
			return Utilities.getPointValue(panelInstance, "panel/alarm");
		} else if (this.panelDevice != null && this.currentEntries != null) {
			return Utilities.getDeviceEntryValue(this.panelDevice, this.currentEntries, "panel/alarm");
		} else {
			return "";
		}
	}
	
	/**
	 * Chooses one summary in fixed priority: tripped, then problems, then bypassed, then open,
	 * then motion, else all quiet; a count of exactly 1 picks the singular key. For example, 0
	 * tripped, 2 problems and 3 open gives "STR.SERVER.SENSORS.PROBLEM". Only the open keys
	 * receive the count as an argument.
	 */
	private String getSensorL10NStatus(ICGlobal ic) {
		if(sensorList != null) {
			if (sensorList.getNumberTripped() > 0) {
				if (sensorList.getNumberTripped() == 1) {
					return ic.string("STR.SERVER.SENSOR.TRIPPED");
				} else {
					return ic.string("STR.SERVER.SENSORS.TRIPPED");
				}
			} else if (sensorList.getNumberProblems(this) > 0) {
				if (sensorList.getNumberProblems(this) == 1) {
					return ic.string("STR.SERVER.SENSOR.PROBLEM");
				} else {
					return ic.string("STR.SERVER.SENSORS.PROBLEM");
				}
			} else if (sensorList.getNumberBypassed() > 0) {
				if (sensorList.getNumberBypassed() == 1) {
					return ic.string("STR.SERVER.SENSOR.BYPASSED");
				} else {
					return ic.string("STR.SERVER.SENSORS.BYPASSED");
				}
			} else if (sensorList.getNumberOpen() > 0) {
				if (sensorList.getNumberOpen() == 1) {
					return ic.string("STR.SERVER.SENSOR.OPEN", String.valueOf(sensorList.getNumberOpen()));
				} else {
					return ic.string("STR.SERVER.SENSORS.OPEN", String.valueOf(sensorList.getNumberOpen()));
				}
			} else if (sensorList.getNumberMotion() > 0) {
				return ic.string("STR.SERVER.MOTION");
			} else {
				return ic.string("STR.PANEL.ALL_QUIET");
			}
		}
		return ic.string("STR.PANEL.ALL_QUIET");
	}
	
	/**
	 * Trims and lower-cases the raw arm value before looking it up, so " Stay " matches STAY.
	 */
	private boolean isArmState(SecurityPanelArmState state) {
		String currentState = getArmState().toLowerCase().trim();
		return armStateMap.get(state).contains(currentState);
	}
	
	/**
	 * True only for the disarm strings "off" and "disarmed" in any letter case, so disarming is
	 * the action that needs a PIN.
	 */
	public boolean actionRequiresPIN(String actionName) {
		return armStateMap.get(SecurityPanelArmState.DISARMED).contains(actionName.toLowerCase());
	}	

	/**
	 * This method checks if the current device session is NGA touch-screen device or not.
	 * If this is NGA touch-screen device, it creates a CommandTextInput params.
	 * @throws Exception 
	 */
	public CommandTextInput createPinPanelActionParams(UIResource.UIState uiState) throws Exception {
		// Returns null unless the session is an NGA touch screen and quick arm is off, so callers
		// must handle null; otherwise it gives a text input limited to 4 to 8 characters.
		String PIN_REGEXP = "[0-9]?";
		int MIN_CHAR_SIZE = 4;
		int MAX_CHAR_SIZE = 8;
		CommandTextInput ctiPin = null;
		if (Utilities.isNGATouchScreen(uiState.getSession()) && !isQuickArm()) {
			ctiPin = new CommandTextInput();
			ctiPin.setType("textInput");
			ctiPin.setRegExp(PIN_REGEXP);
			ctiPin.setMinChars(MIN_CHAR_SIZE);
			ctiPin.setMaxChars(MAX_CHAR_SIZE);
		}
		return ctiPin;
	}
	
	
	/**
	 * Returns the delay in milliseconds that applies to the current alarm, or 0 if none.
	 */
	public long getAlarmDelayTs() {
		// Only audible panic, silent panic and duress have a delay. A preference of 90 seconds
		// becomes 90,000 ms, and a missing preference yields 0, meaning no delay. Every other
		// status returns 0.
		SecurityPanelAlarmStatus alarmStatus = this.getAlarmState()  ;
		long delayTs  = 0;
		if (alarmStatus == SecurityPanelAlarmStatus.AUDIBLE_PANIC) {
			if (uPrefs == null)
				delayTs = POLICE_PANIC_DEFAULT;
			else {
				delayTs = Utilities.getLongPreference(uPrefs, "service/alert/delay/panic", 0);
				delayTs *= 1000;
			}
		}
		else if (alarmStatus == SecurityPanelAlarmStatus.SILENT_PANIC) {
			if (uPrefs == null)
				delayTs = POLICE_HOLDUP_DEFAULT;
			else {
				delayTs = Utilities.getLongPreference(uPrefs, "service/alert/delay/holdup", 0);
				delayTs *= 1000;
			}
		}
		else if (alarmStatus == SecurityPanelAlarmStatus.DURESS) {
			if (uPrefs == null)
				delayTs = DURESS_DEFAULT;
			else {
				delayTs = Utilities.getLongPreference(uPrefs, "service/alert/delay/duress", 0);
				delayTs *= 1000;
			}
		}
		return delayTs;
	}
	
	/**
	 * Lower-cases the raw value and scans every status list; returns null for "" or for any string
	 * not in a list.
	 */
	public SecurityPanelAlarmStatus getAlarmState() {
		String alarmState = this.getAlarmStateValue();
		
		for (Map.Entry<SecurityPanelAlarmStatus, List<String>> entry : alarmStatusMap.entrySet()) {
			if( entry.getValue().contains(alarmState.toLowerCase()) )
				return entry.getKey();
		}

		return null;
	}
	
	/**
	 * Any exception while reading the timestamp gives 0; with an alarm time of 0, alarmTs + delay
	 * lies far in the past, so the alarm counts as not delayed.
	 */
	public long getAlarmStateTs() {
		try {
			if (panelInstance != null) {
				return Utilities.getPointTS(panelInstance, "panel/alarm");
			} else if (this.panelDevice != null && this.currentEntries != null) {
				return Utilities.getDeviceEntry(this.panelDevice, this.currentEntries, "panel/alarm").getTs();
			} else {
				return 0;
			}
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns the status of the allowArmDuringLifeSafetyAlarm field.
	 * 
	 * @return The status of the flag.
	 */
	public boolean getAllowArmDuringLifeSafetyAlarm() {
		return allowArmDuringLifeSafetyAlarm;
	}

	/**
	 * Returns the status of the allowDisarmForPanelTroubles field.
	 */
	public boolean getAllowDisarmForPanelTroubles() {
		return allowDisarmForPanelTroubles;
	}

	/**
	 * Returns the arm options string id of a user interface string.
	 * 
	 * @return The string value of the string id.
	 */
	public String getArmLabelStringKey() {
		return getCurrentArmOptions().get(SecurityPanel.ARM_OPTIONS_LABEL_KEY);
	}

	/**
	 * Returns the arm state of the panel as read from its arm point or entry.
	 * 
	 * @return The armed state.
	 */
	public String getArmState() {
		if (panelInstance != null) {
			return Utilities.getPointValue(panelInstance, "panel/arm");
		} else if (this.panelDevice != null && this.currentEntries != null) {
			return Utilities.getDeviceEntryValue(this.panelDevice, this.currentEntries, "panel/arm");
		} else {
			return "";
		}
	}
	
	/**
	 * Maps each ArmState enum object to the panel state strings that represent it.
	 */
	public Map<SecurityPanelArmState, List<String>> getArmStateMap() {
		return armStateMap;
	}
	
	/**
	 * Order of checks: offline wins, then an active alarm unless the state is disarmed-with-alarm,
	 * then armed, and everything else is "disarmed".
	 */
	public String getArmStateToken() {
		
		if (isOffline())
			return API_TOKEN_OFFLINE;
		
		if (isAlarm() && !isArmStateDisarmedWithAlarm())
			return "alarm";
		
		if (isArmStateArmed())
			return "armed";
		
		return "disarmed";
	}
	
	/**
	 * Splits the comma-separated zone list; only the device path lower-cases it, and an empty
	 * value yields a single "" element.
	 */
	public String[] getBreachedZones() {
		if (panelInstance != null) {
			return Utilities.getPointValue(panelInstance, "panel/breachedZones").split(",");
		} else if (this.panelDevice != null && this.currentEntries != null) {
			return Utilities.getDeviceEntryValue(this.panelDevice, this.currentEntries, "panel/breachedZones").toLowerCase().split(",");
		} else {
			return new String[] {};
		}
	}
	
	/**
	 * Timestamp of the breached-zone value, or 0 when there is no source or the read throws;
	 * isBreachedZoneSilent measures the sensor delay from it.
	 */
	public long getBreachedZonesLastUpdated() {
		try {
			if (panelInstance != null) {
				return Utilities.getPointTS(panelInstance, "panel/breachedZones");
			} else if (this.panelDevice != null && this.currentEntries != null) {
				return Utilities.getDeviceEntry(this.panelDevice, this.currentEntries, "panel/breachedZones").getTs();
			} else {
				return 0;
			}
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	/* Returns string resource key for the flag displayed in the status bar. */
	public String getBusyStateStringKey(String armState ) {
		if( armState == null )
			armState = getArmState();
		
		String stringKey;
		if (armStateMap.get(SecurityPanelArmState.DISARMED).contains(armState.toLowerCase())) {
			stringKey = "STR.PANEL.DISARMING";
		} else {
			stringKey = "STR.PANEL.ARMING_" + armState.toUpperCase();
		}
		return stringKey;
		
	}
	
	/**
	 * Point name read by isChimeEnabled; the chime counts as on only when that point holds "1".
	 */
	public abstract String getChimePointMediaType() ;
	
	/**
	 * Returns a set of string id's which correspond to user interface strings
	 * in the panel UI for the master switch label and the valid states of the
	 * master switch.
	 * 
	 * The String value found in ARM_OPTIONS_LABEL_KEY of the returned map
	 * is the id that can be used to look up the user-facing label of the master
	 * arm switch.
	 * 
	 * @return The current arm options.
	 */
	public Map<String, String> getCurrentArmOptions() {
		// Picks one SecurityPanelArmOptions constant and returns its map. Each nested isAlarm or
		// isAlarmDelayed call reads the clock again, and only the first of them sees a pending
		// alarmNowTs.
		final boolean alarm = isAlarm();
		final boolean disarmed = isArmStateDisarmed() || isArmStateSubDisarmed();

		
		final boolean alarmDisarm = isArmStateDisarmedWithAlarm();

		// The trouble messages matter only in the disarmed, no-alarm branch when
		// allowDisarmForPanelTroubles is true.
		List<List<String>> messagesList = new ArrayList<List<String>>();
		this.getMessagesList(messagesList);

		SecurityPanelArmOptions armOptions;

		// Disarmed-with-alarm is tested before plain disarmed, and any state that is neither goes
		// to ARMED. Example: disarmed, no alarm, no delay, troubles allowed and one low-battery
		// message gives DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_NOT_DELAYED.
		if (alarmDisarm) {
			if (isAlarmDelayed())
				armOptions = SecurityPanelArmOptions.DISARMED_DWA_ALARM_DELAYED;
			else if (allowArmDuringLifeSafetyAlarm && isLifeSafetyAlarm())
				armOptions = SecurityPanelArmOptions.DISARMED_DWA_LIFE_SAFETY_ALARM_NOT_DELAYED;
			else 
				armOptions = SecurityPanelArmOptions.DISARMED_DWA_ALARM_NOT_DELAYED;
		}
		else if (disarmed) {
			if (alarm) {
				// The first else pairs with the inner delay test and the second with the
				// life-safety test, so a non-life-safety alarm gives DISARMED_NOT_DWA_ALARM.
				if (allowArmDuringLifeSafetyAlarm && isLifeSafetyAlarm())
					if( isAlarmDelayed() )
						armOptions = SecurityPanelArmOptions.DISARMED_NOT_DWA_LIFE_SAFETY_ALARM_DELAYED;
					else
						armOptions = SecurityPanelArmOptions.DISARMED_NOT_DWA_LIFE_SAFETY_ALARM_NOT_DELAYED;		
				else
					armOptions = SecurityPanelArmOptions.DISARMED_NOT_DWA_ALARM;
			}
			else if( !isAlarmDelayed() && (!this.getAllowDisarmForPanelTroubles() || messagesList.isEmpty()))
				armOptions = isArmStateSubDisarmed() ?
					SecurityPanelArmOptions.DISARMED_NOT_DWA_ARM_STATE_SUB_DISARMED : SecurityPanelArmOptions.DISARMED_NOT_DWA_ARM_STATE_NOT_SUB_DISARMED;
			else {
				if (isAlarmDelayed())
					armOptions = SecurityPanelArmOptions.DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_DELAYED;
				else
					armOptions = SecurityPanelArmOptions.DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_NOT_DELAYED;
			}
		}
			
		else {
			// Reached for any arm string outside the disarmed, subdisarmed and disarmed-with-alarm
			// lists, including "".
			armOptions = SecurityPanelArmOptions.ARMED;
		}

		return armOptions.getArmOptions();

	}
	
	/**
	 * Returns the currently playing sound of the panel.
	 * It can be one of the following:
	 * entryDelay, exitDelay, alarmTemporal4, alarmBuglary, alarmFire, alarmPanic
	 * 
	 * @return The currently playing sound or a zero-length string if no sound is playing.
	 */
	public String getCurrentlyPlayingSound() {
		String result = "";
		// An active alarm always sets the sound, so the entry and exit delay sounds are reported
		// only when there is no alarm.
		if( isAlarm() ) {
			SecurityPanelAlarmStatus alarmStatus = getAlarmState();
			// A status that matches no list still sounds as a panic alarm.
			if( alarmStatus == null )
				result = "alarmPanic";
			else {
				switch(alarmStatus) {
					case CO:
						result = "alarmTemporal4";
						break;
					case BURGLARY:
					case EXIT_FAULT:
					case TAMPER:
						result = "alarmBuglary";
						break;
					case FIRE:
						result = "alarmFire";
						break;
					// Silent panic, duress and silent alarms play nothing.
					case SILENT_PANIC:
					case DURESS:
					case SILENT:
						result = "";
						break;
					default:
						result = "alarmPanic";
						break;
					
				}
			}
		}
		else {
			// Both delay checks read only panelInstance, so a device-backed panel never reports
			// these sounds.
			if (isInEntryDelay()) {
				result = "entryDelay";
			} else if (isInExitDelay()) {
				result = "exitDelay";
			}
		}

		return result;
	}
	
	public String getDeviceECPConnStatus() {
		if (panelInstance != null) {
			return Utilities.getPointValue(panelInstance, "device/connection-status");
		} else if (this.panelDevice != null && this.currentEntries != null) {
			return Utilities.getDeviceEntryValue(this.panelDevice, this.currentEntries, "device/connection-status");
		} else {
			return "";
		}
	}
	
	/**
	 * Parses the instance index up to its last dot as the id, so "12.3" gives 12 and "7" gives 7;
	 * a non-numeric index throws NumberFormatException. Device-backed panels use the device id,
	 * and 0 means no source.
	 */
	public long getId() {
		long id = 0;
		if (panelInstance != null) {
			int loc = panelInstance.getIndex().lastIndexOf('.');
			if (loc >= 0) {
				id = Long.parseLong(panelInstance.getIndex().substring(0, loc));
			} else {
				id = Long.parseLong(panelInstance.getIndex());
			}
		} else if (this.panelDevice != null) {
			id = this.panelDevice.getId();
		}
		return id;
	}
	
	/**
	 * Returns the localized alarm or sensor status text.
	 */
	public String getL10NSensorStatus(ICGlobal ic) {		
		
		// After disarming with an alarm, a still-running delay shows sensor status and an expired
		// one shows the uncleared-alarm text; an active alarm shows its status string.
		String result = "";
		if( isArmStateDisarmedWithAlarm() ) {
			if( isAlarmDelayed() )
				result = getSensorL10NStatus(ic);
			else
				result = ic.string("STR.SERVER.UNCLEARED.ALARM");
		}
		else if( isAlarm() )
			result = ic.string(this.alarmStatusKey());
		else
			result = getSensorL10NStatus(ic);	
		
		return result;
	}
	
	/**
	 * Appends to the caller's list and adds nothing when there is no source. Each message is a
	 * two-element list [text, icon name]; a battery value of "1" adds ["low battery:system:0",
	 * "devStatLowBatt"]. Blank values, "0" and values starting with "ok" are skipped for the first
	 * three points.
	 */
	public void getMessagesList(List<List<String>> messagesList) {
		
		if (panelInstance == null && panelDevice == null) return;
			
		String[] deviceEntryList = {"ac/failure", "battery/low", "tamper/tampered", "trouble/trouble-list"};
		for (int i = 0; i< deviceEntryList.length; i++) {
			String deviceEntryStatus = "";
			if (panelInstance != null) {
				deviceEntryStatus = Utilities.getPointValue(panelInstance, deviceEntryList[i]);
			} else {
				deviceEntryStatus = Utilities.getDeviceEntryValue(this.panelDevice, this.currentEntries, deviceEntryList[i]).toLowerCase();
			}
			// Each comma-separated part is handled on its own, so a trouble list "a,b" yields two
			// messages.
			String[] deviceEntries = deviceEntryStatus.split(",");
			for (String entry : deviceEntries) {
				List<String> messages = new ArrayList<String> ();
				WARNING_ICON icon;
				if ("ac/failure".equals(deviceEntryList[i])) {
					if (entry.trim().length() > 0 
							&& (!entry.trim().toLowerCase().startsWith("ok"))
							&& (!entry.trim().equals("0"))
							) {
						entry = "ac power failure:system:0";
					} else {
						continue;
					}
					messages.add(entry);
					icon = WARNING_ICON.devStatOffline;
				} else if ("battery/low".equals(deviceEntryList[i])) {
					if (entry.trim().length() > 0 
							&& (!entry.trim().toLowerCase().startsWith("ok"))
							&& (!entry.trim().equals("0"))) {
						entry = "low battery:system:0";
					} else {
						continue;
					}
					messages.add(entry);
					icon = WARNING_ICON.devStatLowBatt;
				} else if ("tamper/tampered".equals(deviceEntryList[i])) {
					if (entry.trim().length() > 0 
							&& (!entry.trim().toLowerCase().startsWith("ok"))
							&& (!entry.trim().equals("0"))
							) {
						entry = "tamper:system:0";
					} else {
						continue;
					}
					icon = WARNING_ICON.devStatTamper;
					messages.add(entry);
				} else if (entry.trim().length() > 0) {
					messages.add(entry);
					icon = WARNING_ICON.devStatOffline;
				} else {
					continue;
				}
				
				messages.add(icon.name());
				messagesList.add(messages);
			}
		}
    }
	
	public String getName() {
		return this.panelInstance.getName();
	}
	
	public Device getPanelDevice() {
		return this.panelDevice;
	}
	
	public Instance getPanelInstance() {
		return this.panelInstance;
	}
	
	/**
	 * Needs sensorList to be set. Lists sensors that are neither AWOL nor bypassed and are open or
	 * tripped; motion sensors are added only when the target state is not stay or night stay. The
	 * argument is compared as given, so it must be lower case such as "stay" or "night".
	 */
	public List<String> getProtestList(String currentArmState) {
		List<String> result = new ArrayList<String>();
		Iterator <Sensor>sensorIterator = sensorList.getSensorsMap().values().iterator();
		while (sensorIterator.hasNext()) {
			Sensor sensor = sensorIterator.next();
			if (!sensor.isAwol() && !sensor.isBypassed()) {
				if (sensor.isOpen() || sensor.isTripped()) {
					result.add(sensor.getName());
				}
				else {
					if (this.armStateMap.get(SecurityPanelArmState.STAY).contains(currentArmState) || this.armStateMap.get(SecurityPanelArmState.NIGHT_STAY).contains(currentArmState)) {
						continue;
					}
					if (sensor.isMotion()) {
						result.add(sensor.getName());
					}
				}
			}
		}
		return result;
	}
	
	public SensorList getSensorList() {
		return this.sensorList;
	}
	
	/**
	 * These counters return 0 while no sensor list is set.
	 */
	public int getSensorNumberMotion() {
		if (sensorList != null) {
			return sensorList.getNumberMotion();
		}
		else {
			return 0;
		}
	}
	
	public int getSensorNumberOpen() {
		if (sensorList != null) {
			return sensorList.getNumberOpen();
		}
		else {
			return 0;
		}
	}
	
	public int getSensorNumberTrouble() {
		if (sensorList != null) {
			return sensorList.getNumberTrouble(this);
		}
		else {
			return 0;
		}
	}
	
	/**
	 * For example, armed "away" with noEntryDelay "on" gives
	 * "STR.SERVER.ARMED.AWAY.NO.ENTRY.DELAY". Disarmed-with-alarm reports as disarmed, and the
	 * result is "" when no state matches.
	 */
	public String getSummaryStatusStringKey() {
		String result = "";
		if (isArmStateArmed()) {
			if (isArmStateArmAway())
				result = "STR.SERVER.ARMED.AWAY";
			else if (isArmStateArmStay())
				result = "STR.SERVER.ARMED.STAY";
			else if (isArmStateMotions())
				result = "STR.SERVER.ARMED.MOTIONS";
			else if (isArmStateNightStay())
				result = "STR.SERVER.ARMED.NIGHT.STAY";

			if (isNoEntryDelay()) {
				result += (".NO.ENTRY.DELAY");
			}
		} 

		else if ( isArmStateDisarmed() || isArmStateDisarmedWithAlarm() )
			result = "STR.SERVER.DISARMED";
		else if (isArmStateSubDisarmed())
			result = "STR.SERVER.SUBDISARMED";
		return result;
	}
	
	/**
	 * All strings are lower case because getAlarmState lower-cases the raw value before matching;
	 * subclasses may override this to change the lists.
	 */
	protected void initAlarmStatusMap() {
		alarmStatusMap.put(SecurityPanelAlarmStatus.OKAY,
				Arrays.asList("okay","ok"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.BURGLARY,
				Arrays.asList("burglary alarm","intrusion"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.FIRE,
				Arrays.asList("fire alarm","fire"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.CO,
				Arrays.asList("co alarm","co"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.AUDIBLE_PANIC,
				Arrays.asList("audible panic alarm","police"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.SILENT_PANIC,
				Arrays.asList("silent panic alarm","police_panic_silent", "police_holdup"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.PERSONAL,
				Arrays.asList("personal emergency alarm","medical"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.DURESS,
				Arrays.asList("duress alarm","duress"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.WATER,
				Arrays.asList("water alarm","water"));		
		alarmStatusMap.put(SecurityPanelAlarmStatus.FREEZE,
				Arrays.asList("freeze alarm","freeze"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.TEMPERATURE,
				Arrays.asList("temperature alarm","temperature"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.EXIT_FAULT,
				Arrays.asList("exit fault alarm","exit fault"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.TAMPER,
				Arrays.asList("tamper alarm","tamper"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.SILENT,
				Arrays.asList("silent alarm","silent"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.GAS,
				Arrays.asList("gas alarm","gas"));
		alarmStatusMap.put(SecurityPanelAlarmStatus.WATERFLOW,
				Arrays.asList("waterflow alarm","waterflow"));	
		alarmStatusMap.put(SecurityPanelAlarmStatus.GENERAL,
				Arrays.asList("general alarm","unknown", "general"));	
	}
	
	/**
	 * Lower-case strings, matched after the raw arm value is lower-cased; isArmStateArmed and
	 * getProtestList look up DISARMED, DISARMED_WITH_ALARM, SUBDISARMED, STAY and NIGHT_STAY
	 * directly.
	 */
	protected void initArmStateMap() {
		armStateMap.put(SecurityPanelArmState.SUBDISARMED, Arrays.asList("subdisarmed", "sub disarmed"));
		armStateMap.put(SecurityPanelArmState.DISARMED, Arrays.asList("off", "disarmed"));
		armStateMap.put(SecurityPanelArmState.STAY, Arrays.asList("stay"));
		armStateMap.put(SecurityPanelArmState.NIGHT_STAY, Arrays.asList("night", "night stay"));
		armStateMap.put(SecurityPanelArmState.AWAY, Arrays.asList("away"));
		armStateMap.put(SecurityPanelArmState.DISARMED_WITH_ALARM, Arrays.asList("disarmed_with_alarm", "disarmed with alarm"));
		armStateMap.put(SecurityPanelArmState.MOTIONS, Arrays.asList("motion"));
	}
	
	/**
	 * Returns true if current alarm state is not OKAY and not delayed
	 */
	public boolean isAlarm() {
		if (this.panelInstance == null && this.panelDevice == null)
			return false;
		
		SecurityPanelAlarmStatus alarmStatus = this.getAlarmState();
		if (alarmStatus == SecurityPanelAlarmStatus.OKAY)
			return false;
		
		return !isAlarmDelayed();
	}
	
	/**
	 * Returns true if the alarm is currently within its delay period.
	 */
	public boolean isAlarmDelayed() {
		return isAlarmDelayed(getAlarmStateTs(), getAlarmDelayTs());
	}
	
	/**
	 * Example: alarmTs 1,000,000 and delayTs 1,800,000 give an end of 2,800,000, so a now of
	 * 2,000,000 returns true. A delay of 0 or less never counts as delayed.
	 */
	protected boolean isAlarmDelayed(long alarmTs, long delayTs) {
		long delayEndTs = alarmTs + delayTs;
		
		long now = new Date().getTime();
		if (alarmNowTs != 0) {
			now = alarmNowTs;
			alarmNowTs = 0;
		}
		
		if (delayTs > 0 && now < delayEndTs)
			return true;
		
		return false;
	}
	
	public boolean isArmStateArmAway() {
		return isArmState(SecurityPanelArmState.AWAY);
	}
	
	public boolean isArmStateArmStay() {
		return isArmState(SecurityPanelArmState.STAY);
	}
	
	/**
	 * Checks the lower-cased raw value without trimming; any non-empty value outside the disarmed,
	 * disarmed-with-alarm and subdisarmed lists counts as armed, so "motion" and unknown strings
	 * do too.
	 */
	public boolean isArmStateArmed() {
		String currentState = getArmState().toLowerCase();
		
		if ("".equals(currentState))
			return false;
		else if (armStateMap.get(SecurityPanelArmState.DISARMED).contains(currentState)
				|| armStateMap.get(SecurityPanelArmState.DISARMED_WITH_ALARM).contains(currentState)
				|| armStateMap.get(SecurityPanelArmState.SUBDISARMED).contains(currentState))
			return false;
		return true;
	}
	
	public boolean isArmStateDisarmed() {
		return isArmState(SecurityPanelArmState.DISARMED);
	}
	
	public boolean isArmStateDisarmedWithAlarm() {
		return isArmState(SecurityPanelArmState.DISARMED_WITH_ALARM);
	}
	
	public boolean isArmStateMotions() {
		return isArmState(SecurityPanelArmState.MOTIONS);
	}
	public boolean isArmStateNightStay() {
		return isArmState(SecurityPanelArmState.NIGHT_STAY);
	}
	
	public boolean isArmStateSubDisarmed() {
		return isArmState(SecurityPanelArmState.SUBDISARMED);
	}
	
	/**
	 * Matches only sensors with a non-empty zone equal to a breached zone, and drops sensors still
	 * inside their own alarm delay.
	 */
	public boolean isBreachedZoneAndNotSilent(Sensor sensor) {
		for( String breachedZone : this.getBreachedZones() ) {
			if( !Utilities.isEmpty(sensor.getZone()) && breachedZone.equals(sensor.getZone()) && !isBreachedZoneSilent(sensor) ) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isBreachedZoneSilent(Sensor sensor) {
		return isAlarmDelayed(this.getBreachedZonesLastUpdated(), sensor.getAlarmDelayTS());
	}
	
	public boolean isChimeEnabled() {
		String pointStr = Utilities.getPointValue(this.panelInstance, getChimePointMediaType());
		return "1".equals(pointStr); 
	}
	
	public boolean isExitDelayEnabled() {
		return this.exitDelayEnabled;
	}
	
	/**
	 * Reads only panelInstance, so device-backed panels always return false.
	 */
	public boolean isInEntryDelay() {
		if (this.panelInstance == null)
			return false;
		String pointStr = Utilities.getPointValue(this.panelInstance, "panel/entryExitDelay");
		return "entry".equals(pointStr);
	}

	public boolean isInExitDelay() {
		if (this.panelInstance == null)
			return false;
		String pointStr = Utilities.getPointValue(this.panelInstance, "panel/entryExitDelay");
		return "exit".equals(pointStr);
	}
	
	/**
	 * Fire, CO and duress count as life-safety alarms; getCurrentArmOptions allows arming during
	 * them only when allowArmDuringLifeSafetyAlarm is set.
	 */
	public boolean isLifeSafetyAlarm() {
		final SecurityPanelAlarmStatus currentAlarm = getAlarmState();
		final boolean fireOrCoAlarm = (currentAlarm == SecurityPanelAlarmStatus.FIRE)
				|| (currentAlarm == SecurityPanelAlarmStatus.CO);

		final boolean duressAlarm = currentAlarm == SecurityPanelAlarmStatus.DURESS;

		return fireOrCoAlarm || duressAlarm;
	}
	
	protected boolean isMissing() {
		if (panelInstance != null) {
			return InstanceStatus.MISSING == panelInstance.getStatus();
		} else {
			return (this.panelDevice != null) && (DeviceStatus.MISSING == this.panelDevice.getStatus()); 
		}
	}
	
	/**
	 * True for "1" or "on" in any case; with no source pointStr stays null and the result is
	 * false.
	 */
	public boolean isNoEntryDelay() {
		String pointStr = null;
		if (panelInstance != null) {
			pointStr = Utilities.getPointValue(panelInstance, "panel/noEntryDelay");
			pointStr = pointStr.toLowerCase();
		} else {
			if (this.panelDevice != null && this.currentEntries != null) {
				pointStr = Utilities.getDeviceEntryValue(this.panelDevice, this.currentEntries, "panel/noEntryDelay");
				pointStr = pointStr.toLowerCase();
			}
		}
		return "1".equals(pointStr) || "on".equals(pointStr);
	}
	
	/**
	 * An instance is offline when its status value is "offline", missing or unknown; without an
	 * instance, a null device or an AWOL device also counts.
	 */
	public boolean isOffline() {	
		if (panelInstance != null) {
			return "offline".equalsIgnoreCase(panelInstance.getStatus().value())
					|| isMissing() 
					|| isUnknown();
		} else {
			return (this.panelDevice == null)
					|| (DeviceStatus.AWOL == this.panelDevice.getStatus())
					|| isMissing() 
					|| isUnknown();
		}
	}
	
	/**
	 * Quick arm is on when the point exists and its first content value is anything but "0"; with
	 * no instance or point it is off.
	 */
	protected boolean isQuickArm() {
		if( panelInstance == null)
			return false;
		
		Point pt = Utilities.getPoint(panelInstance, "panel/quickArmEnabled");
		boolean isQuickArmEnabled = pt!=null ? !pt.getContent().get(0).equals("0") : false;
		return isQuickArmEnabled;
	}
	
	
	
	public boolean isQuickExitEnabled() {
		String pointStr = Utilities.getPointValue(this.panelInstance, "panel/quickExitEnabled");
		return "1".equals(pointStr);
	}
	
	protected boolean isUnknown() {
		if (panelInstance != null) {
			return InstanceStatus.UNKNOWN == panelInstance.getStatus();
		} else {
			return (this.panelDevice != null) && (DeviceStatus.UNKNOWN == this.panelDevice.getStatus()); 
		}
	}
	
	/**
	 * Applies only to the next isAlarmDelayed call, which resets it.
	 */
	public void setAlarmNowTimestamp(long alarmNowTs) {
		this.alarmNowTs = alarmNowTs;
	}
	
	/**
	 * Sets whether the system can be armed during a life safety event.
	 * 
	 * @param allow
	 *            True if can arm during life safety alarms.
	 */
	public void setAllowArmDuringLifeSafetyAlarm(boolean allow) {
		allowArmDuringLifeSafetyAlarm = allow;
	}

	/**
	 * Sets whether the system can be disarmed during a panel trouble event.
	 */
	public void setAllowDisarmForPanelTroubles(boolean allow) {
		allowDisarmForPanelTroubles = allow;
	}

	/**
	 * Required for every device-based read, since those branches return defaults while it is null.
	 */
	public void setCurrentEntries(Entries currentEntries) {
		this.currentEntries = currentEntries;
	}
	
	/**
	 * Sets whether the exit delay is turned on/off.
	 * 
	 * @param enabled
	 *            True if the exit delay should be enabled.
	 */
	public void setExitDelayEnabled(boolean enabled) {
		exitDelayEnabled = enabled;
	}

	public void setSensorList(SensorList sensorList) {
		this.sensorList = sensorList;
	}
	
	/**
	 * Once set, delays come from preference values in seconds, and a missing key means no delay.
	 */
	public void setUserPreference(Preferences uPrefs) {
		this.uPrefs = uPrefs;
	}
	

}
