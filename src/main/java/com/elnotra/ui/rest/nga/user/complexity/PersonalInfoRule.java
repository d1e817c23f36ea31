/*
 * Fails a value that contains the given user's email address, login or display name, or any
 * display-name word of three or more characters. All comparisons ignore case.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.data.User;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class PersonalInfoRule extends ComplexityRule {

	private static final int DISPLAY_NAME_IGNORED_CHECK_LENGTH = 3;

	private User serverRestUser;

	private String personalInfoPreferenceId = "";

	public PersonalInfoRule(UIState state, String complexityFor, User serverRestUser, String personalInfoPreferenceId) {

		super(state, complexityFor);
		this.serverRestUser = serverRestUser;
		this.personalInfoPreferenceId = personalInfoPreferenceId;
	}

	@Override
	public boolean check(String value) {

		if (!isActive()) {
			return false;
		}

		// A missing user or value cannot be compared, so the check fails rather than passes.
		if (value == null || serverRestUser == null) {
			return false;
		}

		String emailAddress = serverRestUser.getEmailAddress();
		String loginName = serverRestUser.getLogin();
		String displayName = serverRestUser.getDisplayName();

		if (emailAddress != null && !emailAddress.isEmpty() && value.toLowerCase().contains(emailAddress.toLowerCase())) {
			return false;
		}

		if (loginName != null && !loginName.isEmpty() && value.toLowerCase().contains(loginName.toLowerCase())) {
			return false;
		}

		if (displayName != null && !displayName.isEmpty() && value.toLowerCase().contains(displayName.toLowerCase())) {
			return false;
		}

		// Words come from splitting on single spaces, and shorter words are skipped: with display
		// name "Ab Cdef", only "Cdef" is searched, so "xxcdef9" fails while "ab123" passes this
		// step.
		String[] displayNamesSplit = (displayName != null) ? displayName.split(" ") : new String[0];
		for (String displayNameSplit : displayNamesSplit) {
			if (displayNameSplit.length() >= DISPLAY_NAME_IGNORED_CHECK_LENGTH
					&& (value.toLowerCase().contains(displayNameSplit.toLowerCase()))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String getPreferenceId() {

		return personalInfoPreferenceId;
	}

	@Override
	public String getRuleMessage() {

		if (!isActive()) {
			return null;
		} else {
			return getMessage("STR.CR.PERSONAL_INFO");
		}
	}
}
