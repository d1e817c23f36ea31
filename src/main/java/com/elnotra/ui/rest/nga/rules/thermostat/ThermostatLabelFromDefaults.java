/*
 * Labels a thermostat schedule from rule defaults. The constructor fixes which modes are enabled,
 * and getLabel renders one entry for each enabled mode, using the mode from the parser.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.i18n.ICGlobal;

import java.util.ArrayList;
import java.util.List;

public class ThermostatLabelFromDefaults extends ThermostatLabel {

	private ThermostatDefaultValueParser parser;
	private boolean homeWakeEnabled;
	private boolean homeDayEnabled;
	private boolean homeEveEnabled;
	private boolean homeSleepEnabled;
	private boolean awayEnabled;

	public ThermostatLabelFromDefaults(ICGlobal icg, String temperatureUnit, ThermostatRuleDefaultValue defaults) {
		super(icg, temperatureUnit);

		// The parser is built even when defaults is null, so the mode getters still receive that
		// null.
		this.parser = new ThermostatDefaultValueParser(defaults);

		// With no defaults, wake, sleep and away are on and day and eve are off. That gives three
		// labels, so formatLabels uses the three-mode pattern.
		boolean areDefaultsDefined = defaults != null;

		homeWakeEnabled = areDefaultsDefined ? defaults.isHomeWakeEnabled() : true;
		homeDayEnabled = areDefaultsDefined ? defaults.isHomeDayEnabled() : false;
		homeEveEnabled = areDefaultsDefined ? defaults.isHomeEveEnabled() : false;
		homeSleepEnabled = areDefaultsDefined ? defaults.isHomeSleepEnabled() : true;
		awayEnabled = areDefaultsDefined ? defaults.isAwayEnabled() : true;
	}

	/**
	 * Modes are added in the fixed order wake, day, eve, sleep, away. The list size equals the
	 * number of enabled flags, from zero to five, which matches the cases formatLabels handles.
	 */
	private List<String> getLabelsFromDefaults() {
		String scheduleMode = parser.getDefaultSettingsForThermoMode();
		List<String> labels = new ArrayList<>();

		if (homeWakeEnabled) {
			labels.add(getLabelForMode(icg, scheduleMode, parser.getDefaultSettingsForHomeWakeMode(),
					icg.string("STR.RRA.WAKE"), changeToFahrenheit));
		}
		if (homeDayEnabled) {
			labels.add(getLabelForMode(icg, scheduleMode, parser.getDefaultSettingsForHomeDayMode(),
					icg.string("STR.BUTTON.DAY"), changeToFahrenheit));
		}
		if (homeEveEnabled) {
			labels.add(getLabelForMode(icg, scheduleMode, parser.getDefaultSettingsForHomeEveMode(),
					icg.string("STR.RRA.QUICK_RULES.EVENING.LABEL"), changeToFahrenheit));
		}
		if (homeSleepEnabled) {
			labels.add(getLabelForMode(icg, scheduleMode, parser.getDefaultSettingsForHomeSleepMode(),
					icg.string("STR.RRA.SLEEP"), changeToFahrenheit));
		}
		if (awayEnabled) {
			labels.add(getLabelForMode(icg, scheduleMode, parser.getDefaultSettingsForAwayMode(),
					icg.string("STR.PANEL.ARM_MODE.AWAY"), changeToFahrenheit));
		}

		return labels;
	}

	@Override
	public String getLabel() {
		return formatLabels(getLabelsFromDefaults());
	}
}
