/*
 * Requires, forbids or merely permits a value shaped like an email address, depending on a usage
 * preference. EmailValidator decides the shape, and each usage has its own message.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource;

public class EmailFormatRule extends ComplexityRule {

	private String emailPatternPrefId;

	public EmailFormatRule(UIResource.UIState state, String complexityFor, String emailPatternPrefId) {
		super(state, complexityFor);
		this.emailPatternPrefId = emailPatternPrefId;
	}

	private boolean isEmailPattern(String value) {

		// A new validator is built for each call, so no state carries between checks.
		EmailValidator emailValidator = new EmailValidator("");

		return emailValidator.isValidEmailAddress(value);
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}

		String emailPatternUsage = getPreference(emailPatternPrefId);
		boolean isEmailPattern = isEmailPattern(value);

		// "required" and "on" both demand an email shape, "disallowed" forbids it, and "allowed"
		// or any other active value lets every value pass. With "disallowed", a value the
		// validator accepts fails.
		if ((ComplexityRule.RULE_REQUIRED.equalsIgnoreCase(emailPatternUsage)
				|| ComplexityRule.RULE_ENABLED.equalsIgnoreCase(emailPatternUsage)) && !isEmailPattern) {
			return false;
		} else if (ComplexityRule.RULE_DISALLOWED.equalsIgnoreCase(emailPatternUsage) && isEmailPattern) {
			return false;
		}

		return true;
	}

	@Override
	public String getPreferenceId() {

		return emailPatternPrefId;
	}

	@Override
	public String getRuleMessage() {

		String emailPatternUsage = getPreference(emailPatternPrefId);

		String msgKey = null;
		if (ComplexityRule.RULE_ALLOWED.equalsIgnoreCase(emailPatternUsage)) {
			msgKey = "STR.CR.EMAIL.FORMAT.ALLOWED";
		} else if (ComplexityRule.RULE_REQUIRED.equalsIgnoreCase(emailPatternUsage)
				|| ComplexityRule.RULE_ENABLED.equalsIgnoreCase(emailPatternUsage)) {
			msgKey = "STR.CR.EMAIL.FORMAT.REQUIRED_ENABLED";
		} else if (ComplexityRule.RULE_DISALLOWED.equalsIgnoreCase(emailPatternUsage)) {
			msgKey = "STR.CR.EMAIL.FORMAT.DISALLOWED";
		}

		// An active value other than the four known ones has no message.
		if (msgKey == null) {
			return null;
		}

		return getMessage(msgKey);
	}
}
