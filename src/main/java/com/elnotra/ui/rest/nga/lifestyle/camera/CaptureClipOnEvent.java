/*
 * Holds one camera event rule for capturing a clip: whether it is supported or enabled, whether it
 * is active when away or home, and the command used to change it. setEventRuleInfo sets the
 * support flag and attaches the change command only when the rule is supported.
 */
package com.elnotra.ui.rest.nga.lifestyle.camera;

public class CaptureClipOnEvent {

	private boolean ruleSupported;
	private boolean ruleEnabled;
	private boolean captureClipWhenAwayEnabled;
	private boolean captureClipWhenHomeEnabled;
	/**
	 * Null until set; the factory sets it only for supported rules.
	 */
	private String changeRuleCaptureClipOnEventAction;
	
	public String getChangeRuleCaptureClipOnEventAction() {
		return changeRuleCaptureClipOnEventAction;
	}
	
	public boolean isCaptureClipWhenAwayEnabled() {
		return captureClipWhenAwayEnabled;
	}
	
	public boolean isCaptureClipWhenHomeEnabled() {
		return captureClipWhenHomeEnabled;
	}
	
	public boolean isRuleEnabled() {
		return ruleEnabled;
	}
	
	public boolean isRuleSupported() {
		return ruleSupported;
	}
	
	public void setCaptureClipWhenAwayEnabled(boolean captureClipWhenAwayEnabled) {
		this.captureClipWhenAwayEnabled = captureClipWhenAwayEnabled;
	}
	
	public void setCaptureClipWhenHomeEnabled(boolean captureClipWhenHomeEnabled) {
		this.captureClipWhenHomeEnabled = captureClipWhenHomeEnabled;
	}
	
	public void setChangeRuleCaptureClipOnEventAction(String changeRuleCaptureClipOnEventAction) {
		this.changeRuleCaptureClipOnEventAction = changeRuleCaptureClipOnEventAction;
	}
	
	public void setRuleEnabled(boolean ruleEnabled) {
		this.ruleEnabled = ruleEnabled;
	}
	
	public void setRuleSupported(boolean ruleSupported) {
		this.ruleSupported = ruleSupported;
	}
}
