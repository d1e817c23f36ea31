/*
 * Fails a password that contains a dictionary word, as set by the dictionary and dictionaryMinSize
 * preferences, and can repeat the search on the value's letters alone. The word list is loaded
 * once into a static Dictionary that all instances share.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class DictionaryPasswordRule extends ComplexityRule {

	private static final String PASSWORD_DICTIONARY = "complexity/password/dictionary";

	private static final String PASSWORD_DICTIONARY_MIN_SIZE = "complexity/password/dictionaryMinSize";

	private static final String PASSWORD_IGNORE_NUMBERS_AND_SYMBOLS = "complexity/password/ignoreNumbersAndSymbols";

	/**
	 * Volatile so the double-checked locking in getDictionary publishes a fully built Dictionary;
	 * the state passed on first use decides which file is read.
	 */
	private static volatile Dictionary dictionary;

	public DictionaryPasswordRule(UIState state, String complexityFor) {
		super(state, complexityFor);
	}


	private static Dictionary getDictionary(UIState state) {

		Dictionary _dictionary = dictionary;
		if (_dictionary == null) {
			synchronized (Dictionary.class) {
				_dictionary = dictionary;
				if (_dictionary == null) {
					_dictionary = new Dictionary(state);
					dictionary = _dictionary;
				}
			}
		}
		return _dictionary;
	}

	@Override
	public boolean check(String value) {

		final String userPasswordDictionaryMinSize = getPreference(PASSWORD_DICTIONARY_MIN_SIZE);

		if (isActive()) {

			// An unset minimum stays 0, which Dictionary treats as 1; "whole" maps to -1, so only
			// the entire value is compared.
			int dictionaryMinSize = 0;
			if (userPasswordDictionaryMinSize != null) {
				if (userPasswordDictionaryMinSize.equalsIgnoreCase("whole")) {
					dictionaryMinSize = -1;
				} else {

					dictionaryMinSize = Integer.parseInt(userPasswordDictionaryMinSize);
				}

			}
			boolean foundWord = getDictionary(state).hasMatchingSubstring(value, dictionaryMinSize);
			if (foundWord) {
				return false;
			}

			// Dropping non-letters catches words split by digits or symbols: "pass12word" becomes
			// "password".
			if (isActive(PASSWORD_IGNORE_NUMBERS_AND_SYMBOLS)) {

				StringBuilder lettersOnly = new StringBuilder();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (Character.isLetter(c)) {
						lettersOnly.append(c);
					}
				}
				// A value with no letters leaves nothing to search, so the second lookup is
				// skipped.
				if (lettersOnly.length() > 0
						&& getDictionary(state).hasMatchingSubstring(lettersOnly.toString(), dictionaryMinSize)) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	@Override
	public String getPreferenceId() {

		return PASSWORD_DICTIONARY;
	}

	@Override
	public String getRuleMessage() {

		// Unlike the other rules, this returns the message whether or not the rule is active.
		return getMessage("STR.CR.DICTIONARY");
	}
}
