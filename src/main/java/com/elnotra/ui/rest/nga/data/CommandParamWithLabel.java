package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A command parameter with a label.
 */
@Getter
@Setter
public class CommandParamWithLabel
    extends CommandParam
{

    protected String label;

}
