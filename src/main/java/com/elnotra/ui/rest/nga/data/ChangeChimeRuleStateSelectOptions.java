package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A select of a chime rule (chimes, tone) with its label.
 */
@Getter
@Setter
public class ChangeChimeRuleStateSelectOptions
    extends CommandSelectOptions
{

    protected String label;

}
