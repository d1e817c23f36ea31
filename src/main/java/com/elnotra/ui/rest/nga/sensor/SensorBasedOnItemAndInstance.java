/*
 * Answers each sensor question from the points of one device instance rather than from entries.
 * Every check reads a single point's value by media type through Utilities.getPointValue and
 * matches it against a small list of accepted strings with the inherited isStateValueInArray.
 * getStatusMediaType chooses the point holding the main reading, and getSensorState and isTripped
 * both read through it, so a subclass that overrides it changes both. isAwol and isUnknown combine
 * the item status with the instance status, and updateBypassPoint writes into the instance's
 * bypass point.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.util.Utilities;

public class SensorBasedOnItemAndInstance extends SensorBasedOnItem {

	private Instance instance;

	public SensorBasedOnItemAndInstance(final ItemList.Item item, final Instance instance) {
		// Entries are passed as null because every state here comes from the instance points.
		super(item, null);
		this.instance = instance;
	}

	@Override
	public Function getBypassFunction(String state) {
		// Only the exact string "1" selects the bypass action; any other value, including null,
		// selects cancelBypass.
		String action = "1".equals(state)?"bypass/bypass":"bypass/cancelBypass";
		return Utilities.getFunction(instance, action);
	}

	@Override
	public String getGroupNumber() {
		return Utilities.getPointValue(instance, "sensor/group");
	}

	@Override
	public Instance getInstance() {
		return instance;
	}

	@Override
	public String getSensorState(boolean isAffectivelySolid, ICGlobal i18n) {
		// A solid reading wins over the point value and always reports the okay text.
		if (isAffectivelySolid) {
			return i18n.string("STR.SENSOR.STATE.OKAY");
		}
		// The point is the one chosen by getStatusMediaType, so a subclass that fixes the media
		// type decides which reading is shown.
		String value = Utilities.getPointValue(instance, getStatusMediaType());
		if ( this.isStateValueInArray(new String[]{"1", "open", "tripped", "motion", "alarm"},value)) {
			return getTriggeredValue(i18n);
		}
		if ( this.isStateValueInArray(new String[]{"0", "closed", "normal", "no motion", "okay"},value)) {
			return getNotTriggeredValue(i18n);
		}
		// A value in neither list, such as "2" or null, yields an empty string rather than a
		// label.
		return "";
	}

	@Override
	public  String getStatusMediaType(){
		// Returns the first point whose media type splits into exactly two parts with "sensor"
		// first and anything but "group" second. For example, "sensor/group" is skipped,
		// "sensor/motion" is returned and "sensor/a/b" is skipped; with no match the result is
		// "unknown".
		for(Point p:instance.getPoints().getPoint()){
			String mediaType=p.getMediaType();
			if ((mediaType != null) && (mediaType.length() > 0)) {
				String values[] = mediaType.split("/");
				if ((values.length == 2) && ("sensor".equalsIgnoreCase(values[0]))) {
					if(!"group".equalsIgnoreCase(values[1]))return mediaType;
				}
			}
		}
		return  "unknown";
	}

	@Override
	public String getTriggeredValue(ICGlobal i18n) {
		return i18n.string("STR.SENSOR.STATE.TRIPPED");
	}

	@Override
	public String getZone() {
		return Utilities.getZoneNumber(instance);
	}
	@Override
	public boolean isAlarm() {
		String unexpectedState = Utilities.getPointValue(instance, "alarm/inAlarm");
		return this.isStateValueInArray(new String[]{"1", "alarm"},unexpectedState);

	}
	@Override
	public boolean isAwol() {
		return (Utilities.isInOfflineState(getItem().getStatus().toLowerCase(),instance.getStatus().value().toLowerCase()));
	}

	@Override
	public boolean isBypassed() {
		String bypassedState = Utilities.getPointValue(instance, "bypass/bypassed");
		return this.isStateValueInArray(new String[]{"1", "bypassed"},bypassedState);
	}

	@Override
	public boolean isInteresting(boolean isAlarm, boolean isTamper, boolean isLowBattery, boolean isTrouble, boolean isInstalling, boolean isAwol, boolean isBypassed, boolean isTripped, boolean isOpen, boolean isMotion) {
		// All ten flags are ORed, so any single true flag makes the sensor interesting.
		return (isAlarm || isTamper || isLowBattery|| isTrouble || isInstalling || isAwol || isBypassed || isTripped || isOpen || isMotion);
	}

	@Override
	public boolean isLowBattery() {
		String batteryState = Utilities.getPointValue(instance, "battery/low");
		return this.isStateValueInArray(new String[]{"1", "low"},batteryState);
	}


	@Override
	public boolean isMasked() {
		String maskedState = Utilities.getPointValue(instance, "mask/masked");
		return this.isStateValueInArray(new String[]{"1", "masked"},maskedState);
	}

	@Override
	public boolean isTamper() {
		String unexpectedState = Utilities.getPointValue(instance, "tamper/tampered");
		return this.isStateValueInArray(new String[]{"1", "alarm"},unexpectedState);
	}

	@Override
	public boolean isTripped() {
	// Only "1" or "alarm" counts here, a narrower set than getSensorState's triggered list, so a
	// value of "open" shows the triggered text while isTripped stays false.
	return this.isStateValueInArray(new String[]{"1", "alarm"}, Utilities.getPointValue(this.getInstance(), getStatusMediaType()));
}

	@Override
	public boolean isTrouble() {
		String troubledState = Utilities.getPointValue(instance, "trouble/troubled");
		return this.isStateValueInArray(new String[]{"1", "alarm"},troubledState);
	}

	@Override
	public boolean isUnknown() {
		return (Utilities.isInUnkownState(getItem().getStatus().toLowerCase(),instance.getStatus().value().toLowerCase()));
	}

	@Override
	public void updateBypassPoint(String newState) {
		Point point = Utilities.getPoint(this.instance, "bypass/bypassed");
		// The content is cleared first so the point holds exactly one value; Integer.valueOf
		// throws NumberFormatException if newState is not numeric.
		point.getContent().clear();
		point.getContent().add(Integer.valueOf(newState));
	}
}
