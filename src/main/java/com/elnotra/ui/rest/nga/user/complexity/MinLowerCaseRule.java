/*
 * Requires at least a configured count of lowercase characters as judged by Character.isLowerCase.
 * The singular message key is used when the minimum is exactly 1 and the plural one otherwise.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class MinLowerCaseRule extends ComplexityRule {

	private String preferenceId = "";

	public MinLowerCaseRule(UIState state, String complexityFor, String preferenceId) {

		super(state, complexityFor);
		this.preferenceId = preferenceId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}

		// A non-numeric preference throws NumberFormatException.
		int minLowerCase = Integer.parseInt(getPreference(preferenceId));
		int lowerCaseCount = 0;
		for (int i = 0; i < value.length(); i++) {

			if (Character.isLowerCase(value.charAt(i))) {
				lowerCaseCount++;
			}
		}

		// With a minimum of 2, "aBc" counts a and c and passes, while "ABc" fails.
		return (lowerCaseCount >= minLowerCase) ? true : false;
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
			int minLowerCase = Integer.parseInt(getPreference(preferenceId));
			return getMessage(minLowerCase == 1 ? "STR.CR.MIN.LOWERCASE.SINGLE"
					: "STR.CR.MIN.LOWERCASE.PLURAL");
		}
	}
}
