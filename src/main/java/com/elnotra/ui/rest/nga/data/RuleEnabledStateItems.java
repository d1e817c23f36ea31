package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Whether a quick rule is on.
 */
@Getter
@Setter
public class RuleEnabledStateItems {

    protected boolean enabled;

}
