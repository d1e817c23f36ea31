/*
 * Describes the quick rule that plays a chime tone when a garage door opens. Construction gets the
 * rule info from a GarageDoorRuleParser built for this state and event type, keyed on the chime
 * id. It also builds a default-value dealer from the event type, chime and garage door ids, and
 * takes a session-locale localizer. getDefaultValue returns the dealer's result directly, without
 * the schedule event's hard-coded fallback.
 */
package com.elnotra.ui.rest.nga.rules.events;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.garageDoor.GarageDoorRuleParser;
import com.elnotra.ui.rest.nga.util.DeviceId;

public class WSHGarageDoorOpenPlayChimeToneRule implements RuleEvent {
    private static final RuleEventType EVENT_TYPE = RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE;

    private SimpleRuleInfo ruleInfo;

    private DefaultRuleValuesDealer defaultRuleValuesDealer;

    private ICGlobal icg;

    public WSHGarageDoorOpenPlayChimeToneRule(UIResource.UIState cs, DeviceId chimeId, DeviceId gdoId) {
        // The parser is bound to the state and event type at construction, so only the device id
        // is passed to the lookup.
        this.ruleInfo = new GarageDoorRuleParser(cs, EVENT_TYPE).getGarageDoorOpenRuleInfo(chimeId.getId());
        this.defaultRuleValuesDealer = new DefaultRuleValuesDealer(cs, new ContentManagerPathInfo(EVENT_TYPE, chimeId, gdoId));
        this.icg = ICGlobalFactory.getInstanceForSessionLocale(cs.getSession());
    }

    public WSHGarageDoorOpenPlayChimeToneRule(UIResource.UIState cs, String chimeId, String gdoId) {
        this(cs, new DeviceId(chimeId), new DeviceId(gdoId));
    }

    @Override
    public String getCaption() {
        return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.GDO_OPEN.CAPTION");
    }

    @Override
    public RuleDefaultValue getDefaultValue() {
        return defaultRuleValuesDealer.loadDefaultRuleValues();
    }

    @Override
    public String getLabel(String chime_tone, String duration_minutes) {
        // The localizer receives tone and duration as one comma-joined argument, for example
        // "Ding,5".
        return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.GDO_OPEN.LABEL", chime_tone + "," + duration_minutes);
    }

    @Override
    public SimpleRuleInfo getRuleInfo() {
        return this.ruleInfo;
    }

}
