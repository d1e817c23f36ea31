/*
 * Requires at least a configured number of characters that are neither letters nor digits, so
 * punctuation, spaces and other marks all count. The message key is singular when the minimum is
 * 1.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class MinSymbolsRule extends ComplexityRule {

	private String preferenceId = "";

	public MinSymbolsRule(UIState state, String complexityFor, String preferenceId) {

		super(state, complexityFor);
		this.preferenceId = preferenceId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}

		int minSymbols = Integer.parseInt(getPreference(preferenceId));
		int symbolsCount = 0;
		for (int i = 0; i < value.length(); i++) {

			char ch = value.charAt(i);
			// With a minimum of 2, "a1! " passes because both ! and the trailing space count.
			if (!Character.isLetter(ch) && !Character.isDigit(ch)) {
				symbolsCount++;
			}
		}

		return (symbolsCount >= minSymbols) ? true : false;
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
			int minSymbols = Integer.parseInt(getPreference(preferenceId));
			return getMessage(
					minSymbols == 1 ? "STR.CR.MIN.SYMBOL" : "STR.CR.MIN.SYMBOLS");
		}
	}
}
