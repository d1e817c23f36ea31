/*
 * Group object item pairing a door lock's commands with its state.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorLockItem
    extends GroupObjectItem
{

    protected DoorLockItemCommands commands;
    protected DoorLockItemState state;

}
