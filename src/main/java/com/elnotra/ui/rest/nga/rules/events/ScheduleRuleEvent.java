/*
 * Contract for schedule quick rules holding two timed settings, each with an enabled flag, a
 * volume and a time. getLabel renders them into one localized sentence.
 */
package com.elnotra.ui.rest.nga.rules.events;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;

public interface ScheduleRuleEvent {

    public abstract String getCaption();

    public abstract RuleDefaultValue getDefaultValue();

    public abstract String getLabel(boolean firstRuleEnabled, int firstRuleVolume, long firstRuleTime, boolean secondRuleEnabled,
            int secondRuleVolume, long secondRuleTime);

    public abstract SimpleRuleInfo getRuleInfo();

}
