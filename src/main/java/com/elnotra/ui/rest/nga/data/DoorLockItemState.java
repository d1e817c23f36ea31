/*
 * Door-lock item state whose isLocked flag is held as a String, not a Boolean.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorLockItemState
    extends GroupObjectItemState
{

    protected String isLocked;

}
