package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class FirstLastLetterOrNumberRule extends ComplexityRule {

	private String preferenceId = "";

	public FirstLastLetterOrNumberRule(UIState state, String complexityFor, String preferenceId) {

		super(state, complexityFor);
		this.preferenceId = preferenceId;
	}

	@Override
	public boolean check(String value) {

		if (isActive() && value != null && !value.isEmpty()) {

			// The first and last characters must each be a letter or digit: "a-b" passes, "-ab"
			// and "ab-" fail. An empty value fails.
			if (Character.isLetter(value.charAt(0)) || Character.isDigit(value.charAt(0))) {
				if (Character.isLetter(value.charAt(value.length() - 1))
						|| Character.isDigit(value.charAt(value.length() - 1))) {
					return true;
				}else {
					return false;
				}
			}
			else {
				return false;
			}

		}

		// Also reached when the rule is inactive or the value is null.
		return false;
	}

	@Override
	public String getPreferenceId() {

		return preferenceId;
	}

	@Override
	public String getRuleMessage() {

		if (!isActive()) {
			return null;
		} else {
			return getMessage("STR.CR.FIRST_LAST.LETTER_NUMBER");
		}
	}
}
