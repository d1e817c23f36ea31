/*
 * Commands a door item can offer: garage and lock toggles as plain Command objects, chime volume
 * set and test commands, and rule-change commands for the chime schedule, the chime tones on
 * unlock and garage open, and disarm-on-unlock from keypad.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorItemCommands
    extends GroupObjectItemCommands
{

    protected ChimeItemChangeChimeScheduleCommand changeRuleChimeSchedule;
    protected ChangeDisarmRuleState changeRuleDisarmOnUnlockFromKeypad;
    protected ChangeChimeRuleState changeRulePlayChimeToneOnDoorUnlock;
    protected ChangeChimeRuleState changeRulePlayChimeToneOnGarageDoorOpen;
    protected Command garageBoolean;
    protected Command lockBoolean;
    protected ChimeItemSetChimeVolumeCommand setChimeVolume;
    protected ChimeItemTestChimeVolumeCommand testChimeVolume;

}
