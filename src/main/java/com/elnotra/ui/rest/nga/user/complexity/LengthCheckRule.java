/*
 * Bounds a value's length by optional minimum and maximum preferences, each of which can be set or
 * off on its own. The rule is active when either bound is active. An inactive bound is ignored in
 * check() and left out of the message arguments, and the message key names the bounds that apply.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource.UIState;

public class LengthCheckRule extends ComplexityRule {

	private String minLengthPreferenceId = "";

	private String maxLengthPreferenceId = "";

	public LengthCheckRule(UIState state, String complexityFor, String minLengthPreferenceId, String maxLengthPreferenceId) {

		super(state, complexityFor);

		this.minLengthPreferenceId = minLengthPreferenceId;
		this.maxLengthPreferenceId = maxLengthPreferenceId;
	}

	@Override
	public boolean check(String value) {

		String minLengthPref = getPreference(minLengthPreferenceId);
		String maxLengthPref = getPreference(maxLengthPreferenceId);

		if (!isActive()) {
			return false;
		}

		// An off bound falls back to 0 or Integer.MAX_VALUE so it never rejects: with min "8" and
		// max off, "abc" fails and any value of 8 or more characters passes.
		int minLength = isActive(minLengthPreferenceId) ? Integer.parseInt(minLengthPref) : 0;
		int maxLength = isActive(maxLengthPreferenceId) ? Integer.parseInt(maxLengthPref) : Integer.MAX_VALUE;

		if (value.length() < minLength) {
			return false;
		}

		if (value.length() > maxLength) {
			return false;
		}

		return true;
	}

	@Override
	public String[] getArguments() {

		String[] preferenceIds;

		// Only active bounds become arguments. With min 8 and max 64 the message gets
		// {complexityFor, "8", "64"}; with only max 64 it gets {complexityFor, "64"}, so the max
		// sits in the first slot after complexityFor.
		if (isActive(minLengthPreferenceId) && isActive(maxLengthPreferenceId)) {
			preferenceIds = new String[] { minLengthPreferenceId,
					maxLengthPreferenceId };
		} else if (isActive(minLengthPreferenceId)) {
			preferenceIds = new String[] { minLengthPreferenceId };
		} else if (isActive(maxLengthPreferenceId)) {
			preferenceIds = new String[] { maxLengthPreferenceId };
		} else {
			return null;
		}

		return loadPreferenceArguments(preferenceIds);
	}

	public Integer getMaxLength() {

		// Null means no maximum; a set but non-numeric value throws NumberFormatException.
		if (!isActive(maxLengthPreferenceId)) {
			return null;
		}

		String pref = getPreference(maxLengthPreferenceId);

		return Integer.valueOf(pref);
	}

	public Integer getMinLength() {

		if (!isActive(minLengthPreferenceId)) {
			return null;
		}

		String pref = getPreference(minLengthPreferenceId);

		return Integer.valueOf(pref);
	}

	@Override
	public String getPreferenceId() {

		// There is no single preference id; isActive() is overridden below, so the base version
		// never looks up this null id.
		return null;
	}

	@Override
	public String getRuleMessage() {

		String message;

		if (isActive(minLengthPreferenceId) && isActive(maxLengthPreferenceId)) {
			message = "STR.CR.LENGTH.CHECKRULE.MIN_MAX";
		} else if (isActive(minLengthPreferenceId)) {
			message = "STR.CR.LENGTH.CHECKRULE.MIN";
		} else if (isActive(maxLengthPreferenceId)) {
			message = "STR.CR.LENGTH.CHECKRULE.MAX";
		} else {
			return null;
		}

		return getMessage(message);
	}

	@Override
	public boolean isActive() {

		return isActive(minLengthPreferenceId) || isActive(maxLengthPreferenceId);
	}
}
