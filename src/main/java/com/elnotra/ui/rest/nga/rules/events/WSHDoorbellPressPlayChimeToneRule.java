/*
 * Describes the quick rule that plays a chime tone when a doorbell button is pressed. Construction
 * fetches the rule info through CameraRuleParser using the chime id. It also sets up a
 * default-value dealer from the event type, chime and camera, and takes a localizer for the
 * session locale. Nothing changes these fields afterwards. getDefaultValue passes on whatever the
 * dealer loads, with no hard-coded substitute.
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
import com.elnotra.ui.rest.nga.rules.camera.CameraRuleParser;
import com.elnotra.ui.rest.nga.util.DeviceId;

public class WSHDoorbellPressPlayChimeToneRule implements RuleEvent {
    private static final RuleEventType EVENT_TYPE = RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE;

    private SimpleRuleInfo ruleInfo;

    private DefaultRuleValuesDealer defaultRuleValuesDealer;

    private ICGlobal icg;

    public WSHDoorbellPressPlayChimeToneRule(UIResource.UIState cs, DeviceId chimeId, DeviceId cameraId) {
        // The camera id is used only for the default-value path, not for finding the rule.
        this.ruleInfo = new CameraRuleParser().getCameraEventRuleInfo(EVENT_TYPE, cs, chimeId.getId());
        this.defaultRuleValuesDealer = new DefaultRuleValuesDealer(cs, new ContentManagerPathInfo(EVENT_TYPE, chimeId, cameraId));
        this.icg = ICGlobalFactory.getInstanceForSessionLocale(cs.getSession());
    }

    public WSHDoorbellPressPlayChimeToneRule(UIResource.UIState cs, String chimeId, String cameraId) {
        this(cs, new DeviceId(chimeId), new DeviceId(cameraId));
    }

    @Override
    public String getCaption() {
        return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.BUTTON_PRESSED.CAPTION");
    }

    @Override
    public RuleDefaultValue getDefaultValue() {
        return defaultRuleValuesDealer.loadDefaultRuleValues();
    }

    @Override
    public String getLabel(String chime_tone, String duration_minutes) {
        // Both arguments are concatenated around a comma into a single localizer argument, so
        // "Ding" and "5" become "Ding,5".
        return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.BUTTON_PRESSED.LABEL", chime_tone + "," + duration_minutes);
    }

    @Override
    public SimpleRuleInfo getRuleInfo() {
        return this.ruleInfo;
    }

}
