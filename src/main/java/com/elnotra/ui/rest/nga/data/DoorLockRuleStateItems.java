/*
 * Three primitive rule flags, enabled plus armed-away and armed-stay, each false until set.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DoorLockRuleStateItems {

    protected boolean armedAwayEnabled;
    protected boolean armedStayEnabled;
    protected boolean enabled;

}
