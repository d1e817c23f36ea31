package com.elnotra.ui.rest.nga.rules;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Actions;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Conditionals;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Rules;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.techdev.rules.core.data.Triggers;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns RuleInfo into rules and replaces a device's rule on the server. Subclasses supply rule,
 * trigger and action building and the lookup of an existing rule.
 */
public abstract class RuleBuilder {
	static final Logger log = LoggerFactory.getLogger(RuleBuilder.class);

	private void addActionsToConditional(String actionDeviceId, Conditional conditional, List<ActionInfo> actionList) {
		if (!Utilities.isEmpty(actionList)) {
			for (ActionInfo action : actionList) {
				conditional.getActions().getAction().add(buildAction(actionDeviceId, action));
			}
		}
	}

	public abstract Action buildAction(String actionDeviceId, ActionInfo action);

	private void addTriggersToConditional(String triggerDeviceId, Conditional conditional, List<TriggerInfo> triggerList) {
		if (!Utilities.isEmpty(triggerList)) {
			for (TriggerInfo trigger : triggerList) {
				conditional.getTriggers().getTrigger().add(buildTrigger(triggerDeviceId, trigger));
			}
		}
	}

	/**
	 * Null unless triggerDeviceId is non-empty and ruleInfo is a SimpleRuleInfo.
	 */
	public Conditionals buildRuleConditionals(String triggerDeviceId, RuleInfo ruleInfo) {
		Conditionals ret = null;
		if (!Utilities.isEmpty(triggerDeviceId) && !Utilities.isEmpty(ruleInfo)) {
			if (ruleInfo instanceof SimpleRuleInfo) {
				ret = buildSimpleRuleConditionals(triggerDeviceId, (SimpleRuleInfo)ruleInfo);
			}
		}

		return ret;
	}

	/**
	 * Triggers and actions take their device ids from simpleRuleInfo, not from the triggerDeviceId
	 * argument.
	 */
	public Conditionals buildSimpleRuleConditionals(String triggerDeviceId, SimpleRuleInfo simpleRuleInfo) {
		Conditionals ret = null;
		if (!Utilities.isEmpty(simpleRuleInfo.getRuleConditionals())) {
			ret = new Conditionals();
			for (ConditionalSetting conditionalSetting : simpleRuleInfo.getRuleConditionals()) {
				Conditional conditional = new Conditional();
				conditional.setTemplateId(conditionalSetting.getConditionalInfo().getTemplateId());
				conditional.setDescription(conditionalSetting.getConditionalInfo().getDescription());

				// Set before adding, because the helpers append through getTriggers() and
				// getActions().
				conditional.setTriggers(new Triggers());
				addTriggersToConditional(simpleRuleInfo.getTriggerDeviceId(), conditional, conditionalSetting.getTriggers());

				conditional.setActions(new Actions());
				addActionsToConditional(simpleRuleInfo.getActionDeviceId(), conditional, conditionalSetting.getActions());

				ret.getConditional().add(conditional);
			}
		}

		return ret;
	}

	public abstract Trigger buildTrigger(String triggerDeviceId, TriggerInfo trigger);

	/**
	 * It could return:
	 *  - OperationStatus.STATUS_OK;
	 *  - OperationStatus.OLD_RULE_DELETE_FAILED;
	 *  - OperationStatus.NEW_RULE_CREATION_FAILED;
	 *  - OperationStatus.OLD_RULE_RESTORED;
	 *  - OperationStatus.OLD_RULE_RESTORE_FAILED;
	 * @param uiState
	 * @param ruleEventType
	 * @param triggerDeviceId
	 * @param ruleInfo
	 */
	public int changeRuleForDevice( UIResource.UIState uiState, RuleEventType ruleEventType, String triggerDeviceId, RuleInfo ruleInfo) {
		Rule oldRule, newRule;
		int ret = OperationStatus.STATUS_OK;

		Rules rules;
		try {
			// A failure to read the site rules is reported as OLD_RULE_DELETE_FAILED.
			rules = uiState.getSiteRules();
		} catch (Exception e) {
			ret = OperationStatus.OLD_RULE_DELETE_FAILED;
			return ret;
		}

		// A null newRule means the device should have no rule of this type.
		newRule = createRule(triggerDeviceId, ruleInfo);

		oldRule = null;
		if (rules!=null && !Utilities.isEmpty(rules.getRule())) {
			// Gets the last rule
			oldRule = getRuleForDevice(ruleEventType, rules.getRule(), triggerDeviceId);
			// Deletes only. With no existing rule and a null newRule, nothing is sent and
			// STATUS_OK is returned.
			if (oldRule!=null && newRule==null) {
			// oldRule != null and newRule = null => just delete oldRule
				if  (deleteRule(uiState, oldRule, 2)) {
					// If it was able to delete the old rule, just return
					return OperationStatus.STATUS_OK;
				} else {
					ret = OperationStatus.OLD_RULE_DELETE_FAILED;
					return ret;
					// It wasn't able to delete the old rule
				}
			}
		}

		// try to create the new rule
		if (newRule!=null) {
			// If exists the oldRule, the newRule replaces it and keeps its id
			if (oldRule!=null) {
				// Reusing the old id makes the PUT replace the old rule instead of adding a second
				// one.
				newRule.setId(oldRule.getId());
			}

			// try to create the rule
			if ( createRule(uiState, newRule, 2) ) {
				// It was able to create the new rules, so return ok
				return OperationStatus.STATUS_OK;
			} else {
				// It wasn't able to create the new rule
				if (oldRule!=null) {
					// It will try to restore the oldRule
					if ( createRule(uiState, oldRule, 2 ) ) {
						// It was able to restore the old rule, so return the error
	 					ret = OperationStatus.OLD_RULE_RESTORED;
						return ret;
					} else {
						// It wasn't able to restore the old rule
						ret = OperationStatus.OLD_RULE_RESTORE_FAILED;
						return ret;
					}
				} else {
					ret = OperationStatus.NEW_RULE_CREATION_FAILED;
					return ret;
				}
			}
		} else {
			return OperationStatus.STATUS_OK;
		}
	}


	/**
	 * Guarantees at least one attempt, e.g. 0 or -3 gives 1.
	 */
	private static int getMinimumRetryValue(int retryCount) {
		int ret;
		if (retryCount <= 0) {
			ret = 1;
		} else {
			ret = retryCount;
		}

		return ret;
	}

	/**
	 * Only status 201 counts as success. Any other status retries, but an exception ends the
	 * attempts at once.
	 */
	private boolean createRule(UIResource.UIState uiState, Rule rule, int retryCount) {
		boolean ret = false;
		int minimumRetryValue = getMinimumRetryValue(retryCount);

		if (rule != null) {

		  for (int i=1; i<=minimumRetryValue; i++) {
			try {

				String[][] header = {{"templateId", rule.getTemplateId()}};

				// The rule's templateId goes in a request header.
				RestClient.Response response = uiState.getServerRestClient().PUT( uiState.getPartner() + "/sites/" + uiState.getSiteId() + "/rules", header, null, rule);
				if (log.isDebugEnabled()) log.debug( "Sending rule to server: " + "\n" + RestClient.toString(rule, "text/xml") );

				if (response.getStatus() == 201) {
					ret = true;
					break;
				}
			} catch (Exception e) {
				break;
			}

		  }
		}

		return ret;
	}

	private boolean deleteRule(UIResource.UIState uiState, Rule rule, int retryCount) {

		boolean ret = false;
		int minimumRetryValue = getMinimumRetryValue(retryCount);

		// A null rule throws here and is caught, so the method returns false.
		for (int i=1; i<=minimumRetryValue; i++) {

			try {
				RestClient.Response response = uiState.getServerRestClient().DELETE( uiState.getPartner() + "/sites/" + uiState.getSiteId() + "/rules/" + rule.getId() );
				// Both 200 and 201 count as deleted. An exception stops retrying.
				if (response.getStatus() == 200 ) {
					ret = true;
					break;
				} else if (response.getStatus() == 201) {
					ret = true;
					break;
				}

			} catch (Exception e) {
				break;
			}
		}

		return ret;

	}

	/***
	 * Create the Rule based on ruleInfo.
	 *
	 * @param triggerDeviceId
	 * @param ruleInfo
	 * @return Return the rule built based on ruleInfo, or null if no rule should exist for the device
	 */
	public abstract Rule createRule(String triggerDeviceId, RuleInfo ruleInfo);

	/**
	 * Used by changeRuleForDevice to find the rule to replace or delete. Null means none exists.
	 */
	public abstract Rule getRuleForDevice(RuleEventType ruleEventType, List<Rule> rules, String deviceId);
}
