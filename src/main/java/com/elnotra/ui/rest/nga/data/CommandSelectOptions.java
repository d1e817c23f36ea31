/*
 * A select parameter; getOptions never returns null, creating and keeping an empty list when none
 * is set.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class CommandSelectOptions
    extends CommandParam
{

    protected List<Option> options;

    public List<Option> getOptions() {
        if (options == null) {
            options = new ArrayList<Option>();
        }
        return options;
    }

}
