/*
 * Base for rules that validate a string against settings read from the session's user preferences
 * and explain themselves through localized messages. Subclasses supply their preference id,
 * check() and getRuleMessage(), and usually build the message through getMessage(). getMessage()
 * formats the key with getArguments(): the complexityFor value first, then the current preference
 * values. A rule counts as active when its preference is set, non-empty and not "off" in any case.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComplexityRule {

	public static final String RULE_ENABLED = "on";

	public static final String RULE_DISABLED = "off";

	public static final String RULE_REQUIRED = "required";

	public static final String RULE_DISALLOWED = "disallowed";

	public static final String RULE_ALLOWED = "allowed";

	private static final Logger log = LoggerFactory.getLogger(ComplexityRule.class);

	private ICGlobal icg;

	protected UIState state;

	private String complexityFor;

	public ComplexityRule(UIState state, String complexityFor) {
		this.state = state;
		this.complexityFor = complexityFor;
	}

	public abstract boolean check(String value);

	public String[] getArguments() {

		return loadPreferenceArguments(getPreferenceId());
	}

	protected ICGlobal getICGlobal() {

		// Looked up once per rule instance from the session locale, then reused.
		if (icg == null) {
			icg = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		}
		return icg;
	}

	protected String getMessage(String messageKey) {

		try {
			String msg = getICGlobal().string(messageKey, getArguments());
			return msg;
		} catch (Exception e) {

			// Any lookup or formatting failure is logged and turned into a null message.
			log.error("getMessage()", e);

			return null;
		}
	}

	public String getPreference(final String key) {

		return state.getUserPreferencesInstance().getPreference(key);
	}

	public abstract String getPreferenceId();

	public abstract String getRuleMessage();

	public boolean isActive() {

		return isActive(getPreferenceId());
	}

	protected boolean isActive(String preferenceId) {

		String isEnabled = getPreference(preferenceId);

		// For example "OFF", "" and an unset preference all make a rule inactive, while "8" or
		// "on" make it active.
		return isEnabled != null && !isEnabled.isEmpty() && !isEnabled.equalsIgnoreCase(RULE_DISABLED);
	}

	protected String[] loadPreferenceArguments(String... preferenceIds) {

		// Slot 0 holds complexityFor: complexityFor "password" with a preference of "8" gives
		// {"password", "8"}, and an unset preference becomes "".
		String[] args = new String[preferenceIds.length + 1];

		args[0] = complexityFor;

		for (int i = 0; i < preferenceIds.length; i++) {
			String pref = getPreference(preferenceIds[i]);
			if (pref == null) {
				pref = "";
			}
			args[i + 1] = pref;
		}

		return args;
	}
}
