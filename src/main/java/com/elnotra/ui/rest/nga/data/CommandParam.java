package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the command parameters; type tells the page which input to show (range, select, text...).
 */
@Getter
@Setter
public class CommandParam {

    protected String type;

}
