/*
 * Enumerates the five thermostat conditionals, each pairing a rule template id with a description
 * prefix. The declaration order matters: ThermoConditionalsData treats the first four constants as
 * the home schedule in day order and AWAY as the last.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

public enum ThermoConditional {

	HOME_WAKE("conditional.qaas.thermostat.home.wake", "At home awake schedule conditional-"),
	HOME_DAY("conditional.qaas.thermostat.home.day", "Day schedule conditional-"),
	HOME_EVE("conditional.qaas.thermostat.home.evening", "Evening schedule conditional-"),
	HOME_SLEEP("conditional.qaas.thermostat.home.sleep", "At home asleep schedule conditional-"),
	AWAY("conditional.simple.event.wsh", "Away awake schedule conditional-");
	
	private final String description;
	private final String templateId;
	
	/**
	 * Arguments arrive as (templateId, description), the reverse of the field declaration order.
	 */
	private ThermoConditional(String theTemplateId, String theDescription) {
		this.templateId = theTemplateId;
		this.description = theDescription;
	}

	public final String getDescription() {
		return description;
	}

	public final String getTemplateId() {
		return templateId;
	}
}
