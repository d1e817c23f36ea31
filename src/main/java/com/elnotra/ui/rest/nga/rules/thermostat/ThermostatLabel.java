/*
 * Shared base for thermostat schedule labels: subclasses collect one label per mode with
 * getLabelForMode, then join them with formatLabels. The unit flag is set once in the constructor
 * and passed back in for each mode.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.i18n.ICGlobal;

import java.util.List;

public abstract class ThermostatLabel {

	ICGlobal icg;
	boolean changeToFahrenheit;

	ThermostatLabel(ICGlobal icg, String temperatureUnit) {
		this.icg = icg;
		// Only an exact "F" selects Fahrenheit; null, "f" or any other unit leaves the flag false.
		this.changeToFahrenheit = ("F".equals(temperatureUnit));
	}

	public abstract String getLabel();

	/**
	 * A single label is returned as is, and two to five labels are joined through localized
	 * patterns. An empty list, or more than five labels, yields "".
	 */
	String formatLabels(List<String> labels) {
		switch (labels.size()) {
		case 1:
			return labels.get(0);

		case 2:
			return icg.string("STR.PARAMS.SEPARATOR", labels.toArray());

		case 3:
			return icg.string("STR.THERMOSTAT.SCHEDULE.THREE_MODES", labels.toArray());

		case 4:
			return icg.string("STR.THERMOSTAT.SCHEDULE.FOUR_MODES", labels.toArray());

		case 5:
			return icg.string("STR.THERMOSTAT.SCHEDULE.FIVE_MODES", labels.toArray());

		default:
			return "";
		}
	}

	/**
	 * Yields "" when conditionalData is null or scheduleMode is not auto, heat or cool. Auto shows
	 * both set points, heat only the heat point and cool only the cool point. Any point that is
	 * shown is unboxed, so it must be non-null.
	 */
	String getLabelForMode(ICGlobal icg, String scheduleMode, ThermoConditionalData conditionalData, String stringTime, boolean changeToFahrenheit) {
		String label = "";
		if (conditionalData != null) {
			if ("auto".equals(scheduleMode)) {
				label = icg.string("STR.THERMOSTAT.SCHEDULE.TWO_VALUES", stringTime,
						icg.temperatureNotationRounded((conditionalData.getHeatPoint()).floatValue(), false, changeToFahrenheit),
						icg.temperatureNotationRounded((conditionalData.getCoolPoint()).floatValue(), false, changeToFahrenheit));
			}
			else if ("heat".equals(scheduleMode)) {
				label = icg.string("STR.THERMOSTAT.SCHEDULE.ONE_VALUE", stringTime,
						icg.temperatureNotationRounded((conditionalData.getHeatPoint()).floatValue(), false, changeToFahrenheit));
			}

			else if ("cool".equals(scheduleMode)) {
				label = icg.string("STR.THERMOSTAT.SCHEDULE.ONE_VALUE", stringTime,
						icg.temperatureNotationRounded((conditionalData.getCoolPoint()).floatValue(), false, changeToFahrenheit));
			}
		}
		return label;
	}

}
