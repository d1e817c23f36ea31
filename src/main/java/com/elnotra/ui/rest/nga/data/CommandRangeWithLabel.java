package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A numeric range with a label.
 */
@Getter
@Setter
public class CommandRangeWithLabel
    extends CommandRange
{

    protected String label;

}
