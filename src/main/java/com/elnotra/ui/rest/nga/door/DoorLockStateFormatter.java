/*
 * Stateless helpers that work out a door lock's icon, status text and sort order from its device
 * and instance statuses plus its lock and battery flags. Each one checks online state first and
 * otherwise hands off to the shared non-OK builders.
 */
package com.elnotra.ui.rest.nga.door;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.Utilities;

public class DoorLockStateFormatter {

	public static String formatIcon(String deviceStatus, String instanceStatus, boolean isLocked, boolean isLowBattery,
			String subtype) {
		String icon = null;
		if (Utilities.isInOnlineState(deviceStatus, instanceStatus)) {
			// Low battery outranks the lock state when choosing the icon.
			if (isLowBattery) {
				icon = "devStatLowBatt";
			} else if (isLocked) {
				icon = Utilities.getSubtypeIconOrDefault(subtype, false, "devStatOKlock");
			} else {
				icon = Utilities.getSubtypeIconOrDefault(subtype, true, "devStatUnlocked");
			}
		} else {
			icon = Utilities.buildNonOkIcon(deviceStatus, instanceStatus);
		}

		return icon;
	}

	public static String formatLockStatusText(ICGlobal icg, String deviceStatus, String instanceStatus, boolean isLocked,
			boolean isLowBattery) throws Exception {
		String statusText = null;
		if (Utilities.isInOnlineState(deviceStatus, instanceStatus)) {
			statusText = isLocked ? icg.string("STR.LOCK.STATE.LOCKED") : icg.string("STR.LOCK.STATE.UNLOCKED");
			if (isLowBattery) {
				// Low battery wraps the locked or unlocked text instead of replacing it.
				statusText = icg.string("STR.SERVER.LOW.BATTERY.WITH.STATUS", statusText);
			}
		} else {
			statusText = Utilities.buildNonOkStatusText(deviceStatus, instanceStatus, icg);
		}

		return statusText;
	}

	/**
	 * Online locks sort as LOW_BATTERY or LOCK, whether they are locked or not.
	 */
	public static DeviceSort getSort(String deviceStatus, String instanceStatus, boolean isLowBattery) {
		if (Utilities.isInOnlineState(deviceStatus, instanceStatus)) {
			if (isLowBattery) {
				return DeviceSort.LOW_BATTERY;
			} else {
				return DeviceSort.LOCK;
			}
		}

		return Utilities.buildNonOkSort(deviceStatus, instanceStatus);
	}
}
