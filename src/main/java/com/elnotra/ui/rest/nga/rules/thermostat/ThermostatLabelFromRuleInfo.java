/*
 * Labels a thermostat schedule from a saved rule rather than from defaults. Every mode is rendered
 * from the rule's conditional data, and the modes that produce no text are then dropped before
 * joining.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.i18n.ICGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThermostatLabelFromRuleInfo extends ThermostatLabel {

	private ThermostatRuleInfo thermoRuleInfo;

	public ThermostatLabelFromRuleInfo(ICGlobal icg, String temperatureUnit, ThermostatRuleInfo thermoRuleInfo) {
		super(icg, temperatureUnit);

		this.thermoRuleInfo = thermoRuleInfo;
	}

	private List<String> getLabelsFromRule() {
		// thermoRuleInfo and its conditionals data are dereferenced without checks, so both must
		// be non-null.
		String scheduleMode = thermoRuleInfo.getThermoMode();
		// All five modes are rendered in the fixed order wake, day, eve, sleep, away. The list is
		// wrapped in an ArrayList so that removeIf can change its size.
		List<String> labels = new ArrayList<>(Arrays.asList(

				getLabelForMode(icg, scheduleMode,
						thermoRuleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_WAKE),
						icg.string("STR.RRA.WAKE"), changeToFahrenheit),

				getLabelForMode(icg, scheduleMode,
						thermoRuleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_DAY),
						icg.string("STR.BUTTON.DAY"), changeToFahrenheit),

				getLabelForMode(icg, scheduleMode,
						thermoRuleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_EVE),
						icg.string("STR.RRA.QUICK_RULES.EVENING.LABEL"), changeToFahrenheit),

				getLabelForMode(icg, scheduleMode,
						thermoRuleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_SLEEP),
						icg.string("STR.RRA.SLEEP"), changeToFahrenheit),

				getLabelForMode(icg, scheduleMode,
						thermoRuleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY),
						icg.string("STR.PANEL.ARM_MODE.AWAY"), changeToFahrenheit)));

		// This drops modes with no conditional data or an unrecognised thermo mode. If every mode
		// is dropped, the empty list makes getLabel return "".
		labels.removeIf(String::isEmpty);

		return labels;
	}

	@Override
	public String getLabel() {
		return formatLabels(getLabelsFromRule());
	}
}
