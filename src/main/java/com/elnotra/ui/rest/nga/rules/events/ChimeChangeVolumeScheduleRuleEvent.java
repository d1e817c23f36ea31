/*
 * Backs the chime volume schedule quick rule, which carries two timed volume settings.
 * Construction loads the chime's existing rule info through the parser. It also prepares a
 * default-value dealer keyed by event type and takes a localizer for the session locale, and the
 * other methods only read these. getLabel turns the two settings into one localized sentence, with
 * volume text from generateChimeVolumeString. getDefaultValue falls back to hard-coded defaults
 * when nothing loads.
 */
package com.elnotra.ui.rest.nga.rules.events;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleInfo;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleParser;
import com.elnotra.ui.rest.nga.util.DeviceId;

public class ChimeChangeVolumeScheduleRuleEvent implements ScheduleRuleEvent {
    private static final RuleEventType EVENT_TYPE = RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE;

    /**
     * Must be non-null, since the constructor calls getId on it at once.
     */
    private DeviceId chimeId;

    private ChimeChangeVolumeScheduleRuleInfo ruleInfo;

    private DefaultRuleValuesDealer defaultRuleValuesDealer;

    private ICGlobal icg;

    public ChimeChangeVolumeScheduleRuleEvent(UIResource.UIState cs, DeviceId chimeId) {
        super();
        this.chimeId = chimeId;
        this.ruleInfo = new ChimeChangeVolumeScheduleRuleParser().getChimeChangeVolumeScheduleRuleInfo(cs, EVENT_TYPE, this.chimeId.getId());
        // The chime id fills both device positions of the path info used to find stored defaults.
        this.defaultRuleValuesDealer = new DefaultRuleValuesDealer(cs, new ContentManagerPathInfo(EVENT_TYPE, chimeId, chimeId));
        this.icg = ICGlobalFactory.getInstanceForSessionLocale(cs.getSession());
    }

    public ChimeChangeVolumeScheduleRuleEvent(UIResource.UIState cs, String chimeId) {
        this(cs, new DeviceId(chimeId));
    }

    /**
     * A volume of 0 becomes the localized off word. Any other value becomes a percentage, so 40
     * gives "40%".
     */
    private String generateChimeVolumeString(int volume) {
        if(0 == volume){
            return icg.string("STR.OFF.LOWER");
        }else{
            return Integer.toString(volume) + "%";
        }
    }

    @Override
    public String getCaption() {
        return icg.string("STR.RRA.QUICK_RULES.CHIME.CHANGE_VOLUME.SCHEDULE.CAPTION");
    }

    @Override
    public RuleDefaultValue getDefaultValue() {
        RuleDefaultValue defaultRuleValue = defaultRuleValuesDealer.loadDefaultRuleValues();
        // A null from the dealer is replaced by the builder's hard-coded defaults, so missing
        // stored defaults do not leave the caller empty-handed.
        return defaultRuleValue != null ? defaultRuleValue : ChimeChangeVolumeScheduleRuleDefaultValueBuilder.BUILD_FROM_HARDCODED_DEFAULTS();
    }

    @Override
    public String getLabel(boolean firstRuleEnabled, int firstRuleVolume, long firstRuleTime, boolean secondRuleEnabled,
            int secondRuleVolume, long secondRuleTime) {
        // && binds tighter than ||, so this branch is taken whenever the two enabled flags are
        // equal; both disabled still gets the two-setting label. With first enabled and second
        // disabled, the once label gets the first volume and time. With only the second enabled,
        // it gets the second's values.
        if(firstRuleEnabled && secondRuleEnabled || (!firstRuleEnabled) && (!secondRuleEnabled)){
            // both enabled or both disabled
            return icg.string("STR.RRA.QUICK_RULES.CHIME.CHANGE_VOLUME.TWICE.SCHEDULE.LABEL",
                    new Object[]{generateChimeVolumeString(firstRuleVolume),
                    icg.shortTimeOfDay(firstRuleTime),
                    generateChimeVolumeString(secondRuleVolume),
                    icg.shortTimeOfDay(secondRuleTime)});
        }else if(firstRuleEnabled){
            // only first enabled
            return icg.string("STR.RRA.QUICK_RULES.CHIME.CHANGE_VOLUME.ONCE.SCHEDULE.LABEL",
                    new Object[]{generateChimeVolumeString(firstRuleVolume),
                    icg.shortTimeOfDay(firstRuleTime)});
        }else{
            // only second enabled
            return icg.string("STR.RRA.QUICK_RULES.CHIME.CHANGE_VOLUME.ONCE.SCHEDULE.LABEL",
                    new Object[]{generateChimeVolumeString(secondRuleVolume),
                    icg.shortTimeOfDay(secondRuleTime)});
        }
    }

    /**
     * Returns the info loaded at construction; it is not refreshed on later calls.
     */
    @Override
    public ChimeChangeVolumeScheduleRuleInfo getRuleInfo() {
        return this.ruleInfo;
    }

}
