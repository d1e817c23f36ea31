/*
 * Door-lock item commands, adding one lockBoolean command to those inherited.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorLockItemCommands
    extends GroupObjectItemCommands
{

    protected Command lockBoolean;

}
