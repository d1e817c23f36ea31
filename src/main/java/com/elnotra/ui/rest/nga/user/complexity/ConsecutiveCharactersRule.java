/*
 * Rejects a value that holds a run of one repeated character longer than the configured maximum,
 * while a maximum of zero or less disables the limit. The message key picks singular or plural
 * wording.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class ConsecutiveCharactersRule extends ComplexityRule {

	private String consecutiveCharactersPrefId = "";

	public ConsecutiveCharactersRule(UIState state, String complexityFor, String consecutiveCharactersPrefId) {

		super(state, complexityFor);
		this.consecutiveCharactersPrefId = consecutiveCharactersPrefId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}
		// A non-numeric preference makes parseInt throw NumberFormatException.
		int maxSequentialCharactersAllowed = Integer.parseInt(getPreference(consecutiveCharactersPrefId));

		// zero means anything is valid
		if (maxSequentialCharactersAllowed <= 0) {
			return true;
		}

		// Counts the current run, which restarts at 1 whenever the character changes: with a
		// maximum of 2, "aab" passes and "aaab" fails on the third a.
		int contiguousSameCharaterCount = 0;
		char sameCharacter = '\0';

		for (int i = 0; i < value.length(); i++) {

			char currentCharacter = value.charAt(i);
			if (currentCharacter == sameCharacter) {
				contiguousSameCharaterCount++;
				if (contiguousSameCharaterCount > maxSequentialCharactersAllowed) {
					return false;
				}
			} else {
				sameCharacter = currentCharacter;
				contiguousSameCharaterCount = 1;
				continue;
			}

		}
		return true;
	}

	@Override
	public String getPreferenceId() {

		return consecutiveCharactersPrefId;
	}

	@Override
	public String getRuleMessage() {

		if (!isActive()) {
			return null;
		}

		int maxNumber = Integer.parseInt(getPreference(consecutiveCharactersPrefId));
		// Mirrors check(), so an unlimited setting has no message.
		if (maxNumber <= 0) {
			return null;
		}

		String message;

		if (maxNumber == 1) {
			message = "STR.CR.CONSECUTIVE.CHARACTER";
		} else {
			message = "STR.CR.CONSECUTIVE.CHARACTERS";

		}

		return getMessage(message);
	}
}
