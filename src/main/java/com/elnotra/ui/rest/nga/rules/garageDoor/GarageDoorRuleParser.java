package com.elnotra.ui.rest.nga.rules.garageDoor;

import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

/**
 * This class responsible for getting the existing garage door open rule
 * 
 *
 */
public class GarageDoorRuleParser{

	private UIResource.UIState cs;
	private RuleEventType doorEventType;
	
	public GarageDoorRuleParser(UIResource.UIState cs ,RuleEventType eventType) {
		this.cs = cs ; 
		this.doorEventType = eventType;
	}
	
	
	/**
	 * Get an existing garage door open rule info from the session's quick rules
	 * 
	 * @param deviceMac
	 * @return the rule info, an empty one if none exists, or null if deviceMac is empty
	 */
	public SimpleRuleInfo getGarageDoorOpenRuleInfo(String deviceMac){

		SimpleRuleInfo ruleInfo = null ; 
		// An empty mac returns null instead of an empty rule, so callers can tell "no device"
		// apart from "no rule yet".
		if(!Utilities.isEmpty(deviceMac)){
		
			// The cast assumes the rule stored for this event type is a SimpleRuleInfo; any other
			// stored type throws ClassCastException.
			ruleInfo = (SimpleRuleInfo)cs.getQaasRules().getQAASRule(doorEventType, deviceMac);
			if (ruleInfo == null) {
				ruleInfo = new SimpleRuleInfo();
			}
		}
		
		return ruleInfo;
	}
}
