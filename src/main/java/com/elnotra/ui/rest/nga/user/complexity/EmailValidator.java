package com.elnotra.ui.rest.nga.user.complexity;

import java.util.regex.Pattern;

/**
 * Tells whether a text is an e-mail address: it must match the given regular expression, or,
 * when that is null or empty, the common form local-part@domain.tld.
 */
public class EmailValidator {

	private static final String DEFAULT_EMAIL_REG_EXP = "^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";

	private final Pattern pattern;

	public EmailValidator(String regExp) {
		this.pattern = Pattern.compile(regExp == null || regExp.isEmpty() ? DEFAULT_EMAIL_REG_EXP : regExp);
	}

	public boolean isValidEmailAddress(String value) {
		return value != null && pattern.matcher(value).matches();
	}

	public boolean isValidEmailAddressOrEmpty(String value) {
		return value == null || value.isEmpty() || isValidEmailAddress(value);
	}
}
