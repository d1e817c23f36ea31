package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One choice of a select: the value sent back, the label shown and, where the choice starts an
 * action, the label of that action.
 */
@Getter
@Setter
public class Option {

    protected String actionLabel;
    protected String label;
    protected String value;

}
