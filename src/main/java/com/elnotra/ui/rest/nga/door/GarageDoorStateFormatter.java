/*
 * Works out every display field for a garage door opener in a single constructor pass: status and
 * trouble text, state and busy icons, sort order and whether commands may be sent. Online doors
 * layer messages by priority: motion activity, high-priority error codes, low-priority codes, low
 * battery, then the plain door state, and each later step fills only the fields that are still
 * empty. Other doors use the shared non-OK builders. Warning texts are wrapped in a span when the
 * session version is at least V4_3.
 */
package com.elnotra.ui.rest.nga.door;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpSession;

public class GarageDoorStateFormatter {

	/**
	 * Checked in array order: the first code found as a case-insensitive substring of errorCodes
	 * wins.
	 */
	public static final String[] HIGH_PRIORITY_ERROR_CODES = { "3.127-ZWAVE_GDO_BARRIER_SENSOR_SUPERVISION",
			"3.125-ZWAVE_GDO_UL_LOCKED_OUT", "3.130-ZWAVE_GDO_INITIALIZATION_PROCESS",
			"3.124-ZWAVE_GDO_UL_BLOCKED" };

	public static final String[] LOW_PRIORITY_ERROR_CODES = { "3.129-ZWAVE_GDO_IN_VACATION_MODE",
			"3.101-ZWAVE_DEVICE_COMMUNICATION_FAILURE", "3.102-ZWAVE_SECURE_COMMUNICATION_FAILURE",
			"3.126-ZWAVE_GDO_MALFUNCTION", "3.128-ZWAVE_GDO_WIRE_SHORT", "3.121-ZWAVE_GDO_FORCE_EXCEEDED",
			"3.122-ZWAVE_GDO_RUNTIME_EXCEEDED", "3.123-ZWAVE_GDO_MECHANICAL_LIMITS_EXCEEDED",
			"3.103-ZWAVE_DEVICE_REFUSED_COMMAND" };

	public static final String STATE_OPENING = "opening";
	public static final String STATE_CLOSING = "closing";

	private String stateIcon;
	private String busyIcon;
	private String statusTxt = "";
	private String troubleTxt = "";
	private String activityTxt = "";
	private DeviceSort sort;
	private boolean onlineStatus;
	private boolean commandsAvailable = true;

	public GarageDoorStateFormatter(HttpSession session, String deviceStatus, String instanceStatus, String barrierState,
			String errorCodes, boolean isLowBattery, String subtype, ICGlobal icg) {

		onlineStatus = Utilities.isInOnlineState(deviceStatus, instanceStatus);

		if (STATE_OPENING.equals(barrierState)) {
			activityTxt = icg.string("STR.BARRIER.OPENING");
		} else if (STATE_CLOSING.equals(barrierState)) {
			activityTxt = icg.string("STR.BARRIER.CLOSING");
		}
		if (Utilities.isInOnlineState(deviceStatus, instanceStatus)) {
			boolean isDoorClosed = false;
			// "opening" counts as closed here.
			List<String> closedStates = Arrays.asList(new String[] { "1", "closed", "opening" });
			String stateTxt = null;
			// A null state, or any state other than these and "stopped", reads as open.
			if (closedStates.contains(barrierState)) {
				isDoorClosed = true;
				stateTxt = icg.string("STR.BARRIER.CLOSED");
			} else {
				isDoorClosed = false;
				stateTxt = "stopped".equals(barrierState) ? icg.string("STR.BARRIER.STOPPED")
						: icg.string("STR.BARRIER.OPEN");
			}

			// Set all the texts that we pre-built above, if they are not
			// already
			// set
			if (!Utilities.isEmpty(activityTxt)) {
				// Motion text takes priority over every later message and blocks commands.
				statusTxt = activityTxt;
				commandsAvailable = false;
			}

			if (STATE_OPENING.equals(barrierState) || STATE_CLOSING.equals(barrierState)) {
				commandsAvailable = false;
			}

			// Set the error status
			if (!Utilities.isEmpty(errorCodes)) {
				// Any non-empty errorCodes sets the tamper icon and sort, even when no listed code
				// matches.
				busyIcon = "devStatTamper";
				stateIcon = "devStatTamper";
				sort = DeviceSort.TAMPER;

				// Set the high-priority error messages
				for (String errorCode : HIGH_PRIORITY_ERROR_CODES) {
					if (errorCodes.toLowerCase().contains(errorCode.toLowerCase())) {
						errorCode = icg.string("STR.ERRORCODES." + errorCode + ".SHORT");
						if (Utilities.isEmpty(statusTxt)) {
							// For example, errorCodes containing 3.124-ZWAVE_GDO_UL_BLOCKED sets
							// troubleTxt to that code's short string, and statusTxt takes it as
							// well unless motion text already filled it.
							statusTxt = prepareStatus(errorCode, Version.isGreaterThanOrEqualTo(session, Version.V4_3));
						}

						troubleTxt = errorCode;
						commandsAvailable = false;
						break;
					}
				}

				// Set the low-priority error messages
				if (Utilities.isEmpty(troubleTxt)) {
					// Reached only when no high-priority code matched; these leave commands
					// available and combine the error with the door state text.
					for (String errorCode : LOW_PRIORITY_ERROR_CODES) {
						if (errorCodes.toLowerCase().contains(errorCode.toLowerCase())) {
							errorCode = prepareStatus(icg.string("STR.ERRORCODES." + errorCode + ".SHORT"),
									Version.isGreaterThanOrEqualTo(session, Version.V4_3));
							if (Utilities.isEmpty(statusTxt)) {
								statusTxt = icg.string("STR.BARRIER.STATE.WITH.STATUS", errorCode, stateTxt);
							}
							if (Utilities.isEmpty(troubleTxt)) {
								troubleTxt = errorCode;
							}
							break;
						}
					}
				}
			}

			// Set low battery message
			if (isLowBattery) {
				// Low battery fills only the fields that motion or errors left empty, so a tamper
				// icon and sort survive.
				String lowBatteryStr = icg.string("STR.DEVICE.HEALTH.LOW_BATTERY");
				lowBatteryStr = prepareStatus(lowBatteryStr, Version.isGreaterThanOrEqualTo(session, Version.V4_3));
				if (Utilities.isEmpty(statusTxt)) {
					statusTxt = icg.string("STR.BARRIER.STATE.WITH.STATUS", lowBatteryStr, stateTxt);
				}
				if (Utilities.isEmpty(troubleTxt)) {
					troubleTxt = lowBatteryStr;
				}
				if (Utilities.isEmpty(stateIcon)) {
					busyIcon = "devStatLowBatt";
					stateIcon = "devStatLowBatt";
				}
				if (Utilities.isEmpty(sort)) {
					sort = DeviceSort.LOW_BATTERY;
				}
			}

			// Set the final status text and icon if nothing else was set yet
			if (Utilities.isEmpty(statusTxt)) {
				statusTxt = stateTxt;
			}
			if (Utilities.isEmpty(stateIcon)) {
				if (isDoorClosed) {
					// The busy icon is always the opposite state to the state icon.
					stateIcon = Utilities.getSubtypeIconOrDefault(subtype, false, "devStatOKgarage");
					busyIcon = Utilities.getSubtypeIconOrDefault(subtype, true, "devStatGarageOpen");
				} else {
					stateIcon = Utilities.getSubtypeIconOrDefault(subtype, true, "devStatGarageOpen");
					busyIcon = Utilities.getSubtypeIconOrDefault(subtype, false, "devStatOKgarage");
				}
			}
			if (Utilities.isEmpty(sort)) {
				sort = DeviceSort.LOCK;
			}
		} else {
			// Trouble text keeps the unwrapped text, while only an offline status gets the warning
			// span.
			statusTxt = Utilities.buildNonOkStatusText(deviceStatus, instanceStatus, icg);
			troubleTxt = statusTxt;
			if (Utilities.isInOfflineState(deviceStatus, instanceStatus)) {
				statusTxt = prepareStatus(statusTxt, Version.isGreaterThanOrEqualTo(session, Version.V4_3));
			}
			stateIcon = Utilities.buildNonOkIcon(deviceStatus, instanceStatus);
			busyIcon = stateIcon;
			sort = Utilities.buildNonOkSort(deviceStatus, instanceStatus);
			commandsAvailable = false;
		}
	}

	/**
	 * Callers pass whether the session version is at least V4_3.
	 */
	private String prepareStatus(String status, boolean isMobile) {
		return isMobile ? "<span class='ic_warn'>" + status + "</span>" : status;
	}

	/**
	 * False while the door moves, under a high-priority error, or when it is not online.
	 */
	public boolean areCommandsAvailable() {
		return commandsAvailable;
	}

	public String getActivityTxt() {
		return activityTxt;
	}

	public String getBusyIcon() {
		return busyIcon;
	}

	public DeviceSort getSort() {
		return sort;
	}

	public String getStateIcon() {
		return stateIcon;
	}

	public String getStatusTxt() {
		return statusTxt;
	}

	public String getTroubleTxt() {
		return troubleTxt;
	}

	public boolean isInOnlineState() {
		return onlineStatus;
	}
}
