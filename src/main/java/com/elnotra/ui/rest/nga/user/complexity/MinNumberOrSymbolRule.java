/*
 * Requires at least a configured number of characters that are not letters, so digits, punctuation
 * and spaces all add to one total. The minimum also picks singular or plural message wording.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class MinNumberOrSymbolRule extends ComplexityRule {

	private String preferenceId = "";

	public MinNumberOrSymbolRule(UIState state, String complexityFor, String preferenceId) {

		super(state, complexityFor);
		this.preferenceId = preferenceId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}

		int minNumberOrSymbol = Integer.parseInt(getPreference(preferenceId));
		int numberOrSymbolCount = 0;
		for (int i = 0; i < value.length(); i++) {

			// With a minimum of 2, "ab1!" counts 1 and ! and passes, and "ab 1" passes too because
			// the space counts.
			if (!Character.isLetter(value.charAt(i))) {
				numberOrSymbolCount++;
			}
		}

		return (numberOrSymbolCount >= minNumberOrSymbol) ? true : false;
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
			int minNumberOrSymbol = Integer.parseInt(getPreference(preferenceId));
			return getMessage(minNumberOrSymbol == 1 ? "STR.CR.MIN.NUMBER_SYMBOL.SINGLE"
					: "STR.CR.MIN.NUMBER_SYMBOL.PLURAL");
		}
	}
}
