/*
 * Requires at least a configured number of digits as judged by Character.isDigit, with singular
 * message wording when the minimum is 1. An inactive rule and a count that falls short both end in
 * the shared false at the bottom.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class MinNumbersRule extends ComplexityRule {

	private String minNumbersPrefId = "";

	public MinNumbersRule(UIState state, String complexityFor, String minNumbersPrefId) {

		super(state, complexityFor);
		this.minNumbersPrefId = minNumbersPrefId;
	}

	@Override
	public boolean check(String value) {

		if (isActive()) {
			int minNumbers = Integer.parseInt(getPreference(minNumbersPrefId));
			int numbersCount = 0;
			for (int i = 0; i < value.length(); i++) {

				if (Character.isDigit(value.charAt(i))) {
					numbersCount++;
				}
			}

			// With a minimum of 2, "a1b2" passes and "ab1" fails.
			if (numbersCount >= minNumbers) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getPreferenceId() {

		return minNumbersPrefId;
	}

	@Override
	public String getRuleMessage() {

		if (!isActive()) {
			return null;
		} else {
			int minNumbers = Integer.parseInt(getPreference(minNumbersPrefId));
			return getMessage(
					minNumbers == 1 ? "STR.CR.MIN.NUMBER" : "STR.CR.MIN.NUMBERS");
		}
	}
}
