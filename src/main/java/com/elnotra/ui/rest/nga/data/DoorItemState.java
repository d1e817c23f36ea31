/*
 * State of a door item: a level, rule state items for the chime schedule, chime tones and
 * disarm-on-unlock, and open and quick-rules flags.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorItemState
    extends GroupObjectItemState
{

    protected Integer level;
    protected ChimeScheduleRuleStateItems ruleChimeSchedule;
    protected DoorLockRuleStateItems ruleDisarmOnUnlockFromKeypad;
    protected ChimeRuleStateItems rulePlayChimeToneOnDoorUnlock;
    protected ChimeRuleStateItems rulePlayChimeToneOnGarageDoorOpen;
    @Getter(AccessLevel.NONE)
    protected Boolean isOpen;
    protected boolean quickRules;

    /**
     * Returns the boxed isOpen as is, so it can be null, unlike the primitive quickRules, which
     * starts false.
     */
    public Boolean isIsOpen() {
        return isOpen;
    }

}
