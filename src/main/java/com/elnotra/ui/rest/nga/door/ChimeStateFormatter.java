/*
 * Turns a chime's device status, instance status and volume into an icon name and localized status
 * text. Both constructors lowercase the statuses and parse the volume. The getters first check
 * online state. Online, a volume above zero means the sound is on; otherwise they fall back to the
 * shared non-OK builders.
 */
package com.elnotra.ui.rest.nga.door;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChimeStateFormatter {

	private static final Logger log = LoggerFactory.getLogger(ChimeStateFormatter.class);

	private ICGlobal icg;
	private int volume;
	private String instanceStatus;
	private String deviceStatus;

	public ChimeStateFormatter(ICGlobal icg, ItemList.Item item, Instance instance) {
		this.icg = icg;
		deviceStatus = item.getStatus().toLowerCase();
		// A missing instance status is kept as null rather than lowercased.
		instanceStatus = instance.getStatus() != null ? instance.getStatus().value().toLowerCase() : null;

		// Integer.parseInt also throws NumberFormatException for a null string. Any parse failure
		// is logged and leaves volume at 0, so the chime then shows as off.
		try {
			String volumeStr = Utilities.getPointValue(instance, ChimeDeviceMediaType.SOUND_VOLUME);
			volume = Integer.parseInt(volumeStr);
		} catch (NumberFormatException e) {
			log.error("Failed to convert chime volume to int", e);
		}
	}

	public ChimeStateFormatter(ICGlobal icg, ItemList.Item item, String volumeStr) {
		this.icg = icg;
		deviceStatus = item.getStatus().toLowerCase();
		// Only a volume string is given, so there is no instance status to take into account.
		instanceStatus = null;

		try {
			volume = Integer.parseInt(volumeStr);
		} catch (NumberFormatException e) {
			log.error("Failed to convert chime volume to int", e);
		}
	}

	public String getIcon() {
		String icon = null;
		if (Utilities.isInOnlineState(deviceStatus, instanceStatus)) {
			icon = volume > 0 ? "devStatOKchime" : "devStatChimeOff";
		} else {
			icon = Utilities.buildNonOkIcon(deviceStatus, instanceStatus);
		}
		return icon;
	}

	public String getStatusText() {
		String statusText = null;
		if (Utilities.isInOnlineState(deviceStatus, instanceStatus)) {
			// For example, volume 5 fills the status string with "5", while volume 0 or below
			// picks the OFF string.
			statusText = volume > 0 ? icg.string("STR.CHIME_RESOURCE.STATUS_TEXT", String.valueOf(getVolume()))
					: icg.string("STR.CHIME_RESOURCE.STATUS_TEXT.OFF");

		} else {
			statusText = Utilities.buildNonOkStatusText(deviceStatus, instanceStatus, icg);
		}
		return statusText;
	}

	public int getVolume() {
		return volume;
	}
}
