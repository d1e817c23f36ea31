/*
 * Stores rules by type, then device id, so each type holds one rule per device and a later put for
 * that device replaces the earlier.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * QAASRules has the structure : HashMap of HashMap<deviceId, RuleInfo>, keyed by rule type
 */
public class QAASRules {
	private Map<RuleEventType,Map<String,RuleInfo>> qaasRules = new HashMap<RuleEventType, Map<String,RuleInfo>>();

	public RuleInfo getQAASRule(RuleEventType ruleType, String deviceId) {

		// Returns null for a null type, an empty id, or a type with no section.
		if (ruleType!=null && !Utilities.isEmpty(deviceId) && qaasRules.get(ruleType)!=null) {
			return qaasRules.get(ruleType).get(deviceId);
		}

		return null;
	}

	public Map<String,RuleInfo> getQAASRuleByRuleType(RuleEventType ruleType) {
		return qaasRules.get(ruleType);
	}

	public void putRule(RuleEventType ruleType, RuleInfo ruleInfo) {
		if (ruleType==null || ruleInfo==null) {
			return;
		}
		if (qaasRules.get(ruleType)==null) {
			putRuleTypeSection(ruleType);
		}

		// A rule with an empty device id still creates its type's section but is not stored.
		if (!Utilities.isEmpty(ruleInfo.getDeviceId()) ) {
			qaasRules.get(ruleType).put(ruleInfo.getDeviceId(), ruleInfo);
		}
	}

	/**
	 * Replaces any existing section with an empty one, dropping its rules.
	 */
	public void putRuleTypeSection(RuleEventType ruleType){
		qaasRules.put(ruleType, new HashMap<String, RuleInfo>());
	}

}
