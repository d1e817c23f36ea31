/*
 * Builds the quick-rule command form and current state for playing a chime tone when an event
 * occurs. The constructor takes the site's first SmartChime and resolves the tone and chime ids
 * from the event's rule info, so getCommand and getState only read those stored values. getCommand
 * offers that single chime, every tone from ChimeTone, and an enabled toggle whose label embeds
 * the tone and chime names as HTML spans; getState reports the rule as enabled whenever rule info
 * is non-empty.
 */
package com.elnotra.ui.rest.nga.chime;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.data.ChangeChimeRuleState;
import com.elnotra.ui.rest.nga.data.ChangeChimeRuleStateParams;
import com.elnotra.ui.rest.nga.data.ChangeChimeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChimeRuleStateItems;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.v501.Tone;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.PlayChimeToneRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.events.RuleEvent;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

import javax.servlet.http.HttpSession;

public class ChimeRuleToPlayToneOnEvent {
	private static final String CHIME_TAG = "chime";
	private static final String DEFAULT_TONE_ID = "1";
	private static final String POST_METHOD = "POST";
	private HttpSession session;
	private UIResource.UIState cs;
	private ItemList.Item chimeItem;
	private RuleEvent event;
	private SimpleRuleInfo ruleInfo;
	private String chimeId;
	private String toneId;
	
  /** Instantiate this ChimeRuleToPlayToneOnEvent
	 * @param cs the UIState to use
     * @param event the rule event to use
	 */
	public ChimeRuleToPlayToneOnEvent(UIResource.UIState cs, RuleEvent event) {
		this.cs = cs;
		this.session = cs.getSession();
		ChimeItemList chimeItemList = new ChimeItemList(cs);
		chimeItem = chimeItemList.getChimeItems().get(0);
		this.event = event;
		this.ruleInfo = event.getRuleInfo();
		initChime();
	}

	private void initChime() {
		// The tone is chosen in this order: with empty rule info, the event's default tone, or
		// else the chime instance's sound/defaultTone point; with rule info, its action inputs, or
		// tone 1 when those are empty.
		if (ruleInfo.isEmpty()) {
			PlayChimeToneRuleDefaultValue defaultValue = 
					(PlayChimeToneRuleDefaultValue) event.getDefaultValue();
			if (defaultValue == null) {
				this.toneId = Utilities.getPointValue(Utilities.getInstanceByIndex(cs.getInstances(),
						this.chimeItem.getIndex(), CHIME_TAG), "sound/defaultTone");
			} else {
				toneId = defaultValue.getToneId();
			}
		} else {
			toneId = ruleInfo.getActionInputs();
			if (Utilities.isEmpty(toneId)) {
				toneId = DEFAULT_TONE_ID;
			}
		}
		// The session's door-chime device prefix followed by the chime's index; this is both the
		// value offered as the chime option and the id reported in state.
		chimeId = Utilities.getDevicePrefix(session,
				DeviceType.DOOR, CHIME_TAG) + this.chimeItem.getIndex();
	}
	
	public ChangeChimeRuleState getCommand(String action) {
		ICGlobal icg = ICGlobalFactory.getInstanceForSessionLocale(session);
		ChangeChimeRuleState command = new ChangeChimeRuleState();
		command.setAction(action);
		command.setMethod(POST_METHOD);
		command.setBusyStatusTxt(icg.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));
		
		ChangeChimeRuleStateParams params = new ChangeChimeRuleStateParams();
		

		// All chimes
		ChangeChimeRuleStateSelectOptions allChimes = new ChangeChimeRuleStateSelectOptions();
		allChimes.setLabel(icg.string("STR.RRA.QUICK_RULES.CHIMES.LABEL"));
		allChimes.setType("multiselect");
		List<Option> allChimesOptions = allChimes.getOptions();
		Option oneChimeOption = new Option();
		oneChimeOption.setLabel(chimeItem.getName());
		oneChimeOption.setValue(chimeId);
		allChimesOptions.add(oneChimeOption);

		// All tones
		ChangeChimeRuleStateSelectOptions tones = new ChangeChimeRuleStateSelectOptions();
		tones.setLabel(icg.string("STR.RRA.QUICK_RULES.TONE.LABEL"));
		tones.setType("select");
		List<Option> toneOptions = tones.getOptions();
		ChimeTone chimeTone = ChimeTone.getInstance(cs);
		for (Tone t : chimeTone.getTones()) {
			Option o = new Option();
			o.setLabel(t.getName());
			o.setValue(t.getId());
			toneOptions.add(o);
		}
		
		// Enabled
		ChangeRuleStateSelectOptions enabledOpts = new ChangeRuleStateSelectOptions();
		enabledOpts.setType("boolean");
		enabledOpts.setCaption(event.getCaption());
		String toneLabel = chimeTone.getLabel(toneId);
		// When ChimeTone has no label for the chosen tone, the lowercased tone caption is shown
		// instead.
		toneLabel = !Utilities.isEmpty(toneLabel) ? toneLabel
				: icg.string("STR.RRA.QUICK_RULES.TONE.LABEL").toLowerCase();
		toneLabel = "<span class='ic_em'>" + toneLabel + "</span>";
		String chimeLabel = "<span class='ic_strong'>" + chimeItem.getName() + "</span>";
		enabledOpts.setLabel(event.getLabel(toneLabel, chimeLabel));

		params.setChimeIds(allChimes);
		params.setToneId(tones);
		params.setEnabled(enabledOpts);

		command.setParams(params);
		
		return command;
	}
	
	public ChimeRuleStateItems getState() {
		ChimeRuleStateItems state = new ChimeRuleStateItems();
		// Enabled is not read from the rule info; it is true exactly when rule info is non-empty.
		state.setEnabled(!ruleInfo.isEmpty());
		state.setToneId(toneId);
		state.setChimeIds(chimeId);
		return state;
	}
	
}
