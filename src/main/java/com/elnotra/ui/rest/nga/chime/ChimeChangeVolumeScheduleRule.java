/*
 * Holds the state of a chime schedule rule that lowers and raises volume at set times, and renders
 * it as a command form and as a state object. The constructor loads the state once from the event:
 * missing or empty rule info gives the event defaults with the rule disabled, otherwise the saved
 * values are used. getCommand describes the editable parameters, with labels taken from ICGlobal
 * strings, and getState copies the loaded fields out unchanged.
 */
package com.elnotra.ui.rest.nga.chime;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ChangeChimeScheduleCommandParams;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChimeItemChangeChimeScheduleCommand;
import com.elnotra.ui.rest.nga.data.ChimeScheduleRuleStateItems;
import com.elnotra.ui.rest.nga.data.CommandParamWithLabel;
import com.elnotra.ui.rest.nga.data.CommandRangeWithLabel;
import com.elnotra.ui.rest.nga.data.Label;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleInfo;
import com.elnotra.ui.rest.nga.rules.events.ChimeChangeVolumeScheduleRuleEvent;

public class ChimeChangeVolumeScheduleRule {
	private ICGlobal icg;
	private ChimeChangeVolumeScheduleRuleInfo ruleInfo;
	private ChimeChangeVolumeScheduleRuleEvent event;
	/**
	 * Set only during initRule and not changed afterwards, so getState returns the values read at
	 * construction.
	 */
	private boolean isEnabled;
	private boolean lowerVolumeEnabled;
	private int lowerVolumeLevel;
	private long lowerVolumeTime;
	private boolean raiseVolumeEnabled;
	private int raiseVolumeLevel;
	private long raiseVolumeTime;
	
  /** Instantiate this ChimeChangeVolumeScheduleRule
	  * @param icg the global to use
	  * @param rule the rule event to use
	 */
	public ChimeChangeVolumeScheduleRule(ICGlobal icg, ChimeChangeVolumeScheduleRuleEvent rule) {
		this.icg = icg;
		this.event = rule;
		initRule();
	}
	
	private void initRule() {
		ruleInfo = event.getRuleInfo();
		if (ruleInfo == null || ruleInfo.isEmpty()) {
			initRuleWithDefaults();
		} else {
			initRuleWithRuleInfo();
		}
	}
	
	/**
	 * Requires the event's default value to be a ChimeChangeVolumeScheduleRuleDefaultValue; the
	 * rule starts disabled even when the defaults enable the lower or raise step.
	 */
	private void initRuleWithDefaults() {
		ChimeChangeVolumeScheduleRuleDefaultValue defaultValue = 
				(ChimeChangeVolumeScheduleRuleDefaultValue)event.getDefaultValue();
		isEnabled = false;
		lowerVolumeEnabled = defaultValue.isLowerVolumeEnabled();
		lowerVolumeLevel = defaultValue.getLowerVolumeLevel();
		lowerVolumeTime = defaultValue.getLowerVolumeTime();
		raiseVolumeEnabled = defaultValue.isRaiseVolumeEnabled();
		raiseVolumeLevel = defaultValue.getRaiseVolumeLevel();
		raiseVolumeTime = defaultValue.getRaiseVolumeTime();
	}
	
	private void initRuleWithRuleInfo() {
		isEnabled = ruleInfo.isEnabled();
		
		// The default value is fetched only when a disabled setting needs it
		ChimeChangeVolumeScheduleRuleDefaultValue defValue = null;
		
		// lowerVolumeEnabled
		lowerVolumeEnabled = ruleInfo.isLowerVolumeEnabled();
		// A disabled step takes its level and time from the defaults, not from rule info. For
		// example, with lower disabled and raise enabled, the lower values come from defaults and
		// the raise values from rule info, with one getDefaultValue call.
		if (lowerVolumeEnabled) {
			lowerVolumeLevel = ruleInfo.getLowerVolumeLevel();
			lowerVolumeTime = ruleInfo.getLowerVolumeTime();
		} else {
			defValue = 
					(ChimeChangeVolumeScheduleRuleDefaultValue)event.getDefaultValue();
			lowerVolumeLevel = defValue.getLowerVolumeLevel();
			lowerVolumeTime = defValue.getLowerVolumeTime();
		}
		
		// raiseVolumeEnabled
		raiseVolumeEnabled = ruleInfo.isRaiseVolumeEnabled();
		if (raiseVolumeEnabled) {
			raiseVolumeLevel = ruleInfo.getRaiseVolumeLevel();
			raiseVolumeTime = ruleInfo.getRaiseVolumeTime();
		} else {
			// Reuses defaults already fetched for the lower step, so getDefaultValue is called at
			// most once.
			if (defValue == null) {
				defValue = (ChimeChangeVolumeScheduleRuleDefaultValue)event.getDefaultValue();
			}
			raiseVolumeLevel = defValue.getRaiseVolumeLevel();
			raiseVolumeTime = defValue.getRaiseVolumeTime();
		}
	}
	
	public ChimeItemChangeChimeScheduleCommand getCommand(String action) {
		ChimeItemChangeChimeScheduleCommand command = new ChimeItemChangeChimeScheduleCommand();
		command.setAction(action);
		command.setMethod("POST");
		command.setBusyStatusTxt(icg.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));

		ChangeChimeScheduleCommandParams params = new ChangeChimeScheduleCommandParams();
		
		// Enabled
		ChangeRuleStateSelectOptions enabledOpts = new ChangeRuleStateSelectOptions();
		enabledOpts.setType("boolean");
		enabledOpts.setCaption(event.getCaption());
		// The event builds the enabled label from all six loaded values, so it reflects the state
		// as loaded at construction.
		enabledOpts.setLabel(event.getLabel(
				lowerVolumeEnabled, lowerVolumeLevel, lowerVolumeTime,
				raiseVolumeEnabled, raiseVolumeLevel, raiseVolumeTime));
		params.setEnabled(enabledOpts);
		
		// lowerVolumeEnabled, raiseVolumeEnabled
		CommandParamWithLabel booleanCpwl = new CommandParamWithLabel();
		String label = icg.string("STR.RRA.QUICK_RULES.CHIME.CHANGE_VOLUME.SCHEDULE.LABEL");
		booleanCpwl.setLabel(label);
		booleanCpwl.setType("boolean");
		// The same descriptor object serves both the lower and raise fields, so changing it after
		// this point affects both.
		params.setLowerVolumeEnabled(booleanCpwl);
		params.setRaiseVolumeEnabled(booleanCpwl);
		
		// lowerVolumeLevel, raiseVolumeLevel
		CommandRangeWithLabel rangeCwl = new CommandRangeWithLabel();
		label = icg.string("STR.RRA.QUICK_RULES.CHIMES.VOLUME");
		rangeCwl.setLabel(label);
		rangeCwl.setType("range");
		// A range of 0 to 100 in steps of 10 gives 11 positions: 0, 10, and so on up to 100.
		rangeCwl.setMin((float) 0.0);
		rangeCwl.setMax((float) 100.0);
		rangeCwl.setStep((float) 10.0);
		label = "default";
		Label rangeLabel = new Label();
		rangeLabel.setValue(label);
		label = "{0}%";
		rangeLabel.setLabel(label);
		// Two labels are attached: value default shown with the pattern {0}%, and value 0 shown as
		// the off text.
		rangeCwl.getLabels().add(rangeLabel);
		label = icg.string("STR.CHIME_RESOURCE.STATUS_TEXT.OFF");
		rangeLabel = new Label();
		rangeLabel.setValue("0");
		rangeLabel.setLabel(label);
		rangeCwl.getLabels().add(rangeLabel);
		
		params.setLowerVolumeLevel(rangeCwl);
		params.setRaiseVolumeLevel(rangeCwl);
		
		// lowerVolumeTime, raiseVolumeTime
		CommandParamWithLabel time = new CommandParamWithLabel();
		label = icg.string("STR.RRA.QUICK_RULES.TIME.LABEL");
		time.setLabel(label);
		// Tells the client the value is milliseconds since midnight, matching the long time
		// fields; for example, 7:30 is 27000000.
		time.setType("millisSinceMidnight");
		params.setLowerVolumeTime(time);
		params.setRaiseVolumeTime(time);
		
		command.setParams(params);

		return command;
	}
	
	public ChimeScheduleRuleStateItems getState() {
		ChimeScheduleRuleStateItems state = new ChimeScheduleRuleStateItems();
		state.setEnabled(isEnabled);
		state.setLowerVolumeEnabled(lowerVolumeEnabled);
		state.setLowerVolumeLevel(lowerVolumeLevel);
		state.setLowerVolumeTime(lowerVolumeTime);
		state.setRaiseVolumeEnabled(raiseVolumeEnabled);
		state.setRaiseVolumeLevel(raiseVolumeLevel);
		state.setRaiseVolumeTime(raiseVolumeTime);
		return state;
	}
}
