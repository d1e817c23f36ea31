/*
 * Contract for single-setting quick rules, providing a caption, default values, a two-argument
 * label and the rule info.
 */
package com.elnotra.ui.rest.nga.rules.events;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;

public interface RuleEvent {

    String getCaption();

    RuleDefaultValue getDefaultValue();

    String getLabel(String onParam, String offParam);

    SimpleRuleInfo getRuleInfo();

}
