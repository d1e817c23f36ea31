/*
 * Describes the quick rule that plays a chime tone when a door unlocks. Construction asks
 * DoorLockRuleParser for the rule stored under the door id and builds a default-value dealer from
 * the event type, the door and the chime. It also takes a localizer for the session locale.
 * Caption and label come from fixed localized keys. getDefaultValue returns the dealer's result
 * with no fallback.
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
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockRuleParser;
import com.elnotra.ui.rest.nga.util.DeviceId;

public class WSHDoorUnlockPlayChimeToneRule implements RuleEvent {
    private static final RuleEventType EVENT_TYPE = RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE;

    /**
     * Unlike the camera-based chime rules, this rule's lookup keys on the door rather than the
     * chime.
     */
    private DeviceId doorId;

    private SimpleRuleInfo ruleInfo;

    private DefaultRuleValuesDealer defaultRuleValuesDealer;

    private ICGlobal icg;

    public WSHDoorUnlockPlayChimeToneRule(UIResource.UIState cs, DeviceId doorId, DeviceId chimeId) {
        this.doorId = doorId;
        // The parser returns the stored rule for the door, or a new empty SimpleRuleInfo when none
        // is stored. It returns null when Utilities.isEmpty treats the door id as empty, so
        // getRuleInfo can return null.
        this.ruleInfo = new DoorLockRuleParser().getDoorLockChimeRuleInfo(EVENT_TYPE, cs, this.doorId.getId());
        // The door id goes in the first device position and the chime id in the second.
        this.defaultRuleValuesDealer = new DefaultRuleValuesDealer(cs, new ContentManagerPathInfo(EVENT_TYPE, doorId, chimeId));
        this.icg = ICGlobalFactory.getInstanceForSessionLocale(cs.getSession());
    }

    public WSHDoorUnlockPlayChimeToneRule(UIResource.UIState cs, String doorId, String chimeId) {
        this(cs, new DeviceId(doorId), new DeviceId(chimeId));
    }

    @Override
    public String getCaption() {
        return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.DOOR_UNLOCK.CAPTION");
    }

    @Override
    public RuleDefaultValue getDefaultValue() {
        return defaultRuleValuesDealer.loadDefaultRuleValues();
    }

    @Override
    public String getLabel(String chime_tone, String duration_minutes) {
        // Tone and duration reach the localizer as one comma-joined string, for example "Ding,5".
        return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.DOOR_UNLOCK.LABEL", chime_tone + "," + duration_minutes);
    }

    @Override
    public SimpleRuleInfo getRuleInfo() {
        return this.ruleInfo;
    }

}
