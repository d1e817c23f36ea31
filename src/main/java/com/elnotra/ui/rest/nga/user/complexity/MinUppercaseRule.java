/*
 * Requires at least a configured count of uppercase characters as judged by Character.isUpperCase,
 * with singular or plural wording chosen by whether the minimum is 1.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class MinUppercaseRule extends ComplexityRule {

	private String preferenceId = "";

	public MinUppercaseRule(UIState state, String complexityFor, String preferenceId) {

		super(state, complexityFor);
		this.preferenceId = preferenceId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}
		int minUpperCase = Integer.parseInt(getPreference(preferenceId));
		int upperCaseCount = 0;
		for (int i = 0; i < value.length(); i++) {

			if (Character.isUpperCase(value.charAt(i))) {
				upperCaseCount++;
			}
		}

		// With a minimum of 1, "abC" passes and "abc" fails; a minimum of 0 or less always passes.
		return (upperCaseCount >= minUpperCase) ? true : false;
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
			int minUppercase = Integer.parseInt(getPreference(preferenceId));
			return getMessage(minUppercase == 1 ? "STR.CR.MIN.UPPERCASE.SINGLE"
					: "STR.CR.MIN.UPPERCASE.PLURAL");
		}
	}
}
