/*
 * Checks that a value is made only of characters matched by a regular expression read from user
 * preferences, falling back to plain letters and digits when that preference is off or empty. A
 * separate description preference can replace the built-in rule message.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

import java.util.regex.Pattern;

public class AllowedCharactersRule extends ComplexityRule {

	private String defaultRegexp = "[0-9a-zA-Z]";

	private String allowedCharactersPrefId = "";

	private String allowedCharactersDescriptionPrefId = "";

	public AllowedCharactersRule(UIState state, String complexityFor, String allowedCharactersPrefId) {

		super(state, complexityFor);
		this.allowedCharactersPrefId = allowedCharactersPrefId;
		this.allowedCharactersDescriptionPrefId = this.allowedCharactersPrefId + "Description";
	}

	@Override
	public boolean check(String value) {

		String regexp = getPreference(allowedCharactersPrefId);

		// isActive() reads this same preference, so an empty or "off" value swaps in the default
		// class.
		if (!isActive()) {
			regexp = defaultRegexp;
		}

		if (value != null) {

			// The appended "+" together with matches() needs at least one character and a match
			// over the whole value: with the default, "ab12" passes while "ab-1" and "" fail.
			Pattern restrictedPattern = Pattern.compile(regexp + "+");

			return restrictedPattern.matcher(value).matches();
		}

		return false;
	}

	@Override
	public String getPreferenceId() {

		return allowedCharactersPrefId;
	}

	@Override
	public String getRuleMessage() {

		// A configured description, stored under the rule id plus "Description", takes precedence
		// over the localized text.
		if (isActive(allowedCharactersDescriptionPrefId)) {
			return getPreference(allowedCharactersDescriptionPrefId);
		}
		if (!isActive()) {
			return null;
		} else {
			return getMessage("STR.CR.ALLOWED.CHARACTERS");
		}

	}
}
