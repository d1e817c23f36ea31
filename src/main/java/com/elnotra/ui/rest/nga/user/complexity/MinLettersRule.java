/*
 * Requires at least a configured number of letters, counted with Character.isLetter so that
 * accented and non-Latin letters count too. The message uses the singular key when the minimum is
 * 1.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class MinLettersRule extends ComplexityRule {

	private String minLettersPrefId = "";

	public MinLettersRule(UIState state, String complexityFor, String minLettersPrefId) {

		super(state, complexityFor);
		this.minLettersPrefId = minLettersPrefId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}
		int minLetters = Integer.parseInt(getPreference(minLettersPrefId));
		int lettersCount = 0;
		for (int i = 0; i < value.length(); i++) {

			if (Character.isLetter(value.charAt(i))) {
				lettersCount++;
			}
		}

		// With a minimum of 3, "ab12" has 2 letters and fails; a minimum of 0 or less always
		// passes.
		return (lettersCount >= minLetters) ? true : false;
	}

	@Override
	public String getPreferenceId() {

		return minLettersPrefId;
	}

	@Override
	public String getRuleMessage() {

		if (!isActive()) {
			return null;
		} else {

			int minLetters = Integer.parseInt(getPreference(minLettersPrefId));
			return getMessage(minLetters == 1 ? "STR.CR.MIN.LETTER" : "STR.CR.MIN.LETTERS");
		}
	}
}
