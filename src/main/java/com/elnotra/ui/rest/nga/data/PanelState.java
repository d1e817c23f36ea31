/*
 * Panel state made of chime, quick exit and quick rules flags, plus the enabled-state items of the
 * alert-on-arm and alert-on-disarm rules.
 */
package com.elnotra.ui.rest.nga.data;

public class PanelState {
    /**
     * chime and quickExit are boxed, so null means not set. quickRules is primitive and reads
     * false when absent.
     */
    protected Boolean chime;
    protected Boolean quickExit;
    protected boolean quickRules;
    protected RuleEnabledStateItems ruleAlertOnArm;
    protected RuleEnabledStateItems ruleAlertOnDisarm;

    public RuleEnabledStateItems getRuleAlertOnArm() {
        return ruleAlertOnArm;
    }

    public RuleEnabledStateItems getRuleAlertOnDisarm() {
        return ruleAlertOnDisarm;
    }

    /**
     * This returns Boolean, so using it directly as an if condition throws NullPointerException
     * when chime was never set.
     */
    public Boolean isChime() {
        return chime;
    }

    public Boolean isQuickExit() {
        return quickExit;
    }

    public boolean isQuickRules() {
        return quickRules;
    }

    public void setChime(Boolean chime) {
        this.chime = chime;
    }

    public void setQuickExit(Boolean quickExit) {
        this.quickExit = quickExit;
    }

    public void setQuickRules(boolean quickRules) {
        this.quickRules = quickRules;
    }

    public void setRuleAlertOnArm(RuleEnabledStateItems ruleAlertOnArm) {
        this.ruleAlertOnArm = ruleAlertOnArm;
    }

    public void setRuleAlertOnDisarm(RuleEnabledStateItems ruleAlertOnDisarm) {
        this.ruleAlertOnDisarm = ruleAlertOnDisarm;
    }
}
