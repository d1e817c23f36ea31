/*
 * Group object item that pairs a door's commands with its state.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorItem
    extends GroupObjectItem
{

    protected DoorItemCommands commands;
    protected DoorItemState state;

}
