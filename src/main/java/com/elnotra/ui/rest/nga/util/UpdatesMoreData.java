package com.elnotra.ui.rest.nga.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrap the more parameter on Updates request and encapsulate the value for each more section on it.
 */
public class UpdatesMoreData {
	private static String QUICK_RULE_MORE_PARAM = "client.QuickRules";
	/**
	 * Only "client.QuickRules" is recognised; other sections in the parameter are ignored.
	 */
	private static Set<String> possibleMoreSections = Collections.singleton(QUICK_RULE_MORE_PARAM);
	private String moreSections;
	private Map<String, Boolean> moreSectionsMap;

	public UpdatesMoreData(String moreParameterString) {
		this.moreSections = (moreParameterString == null) ? "" : moreParameterString;
		moreSectionsMap = new HashMap<String, Boolean>();
		initIncludedData();
	}

	/**
	 * Iterate the all possible more parameter values and check if they are included in the more sections.
	 */
	private void initIncludedData() {
		// Matching is exact and case-sensitive with no trimming, so "a, client.QuickRules" leaves
		// QuickRules off.
		List<String> includes = Arrays.asList(moreSections.split(","));
		for (String paramId : possibleMoreSections) {
			moreSectionsMap.put(paramId, includes.contains(paramId));
		}
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof UpdatesMoreData)) {
			return false;
		}
		UpdatesMoreData compareObject = (UpdatesMoreData) object;
		boolean result = true;

		for (Map.Entry<String, Boolean> entry : moreSectionsMap.entrySet()) {
			// Map values come from autoboxing, which yields the shared Boolean.TRUE and FALSE, so
			// != compares them by value.
			if (entry.getValue() != compareObject.moreSectionsMap.get(entry.getKey())) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return moreSectionsMap.hashCode();
	}

	public boolean isQuickRulesIncluded() {
		// initIncludedData always puts this key, so unboxing never meets null.
		return moreSectionsMap.get(QUICK_RULE_MORE_PARAM);
	}
}
