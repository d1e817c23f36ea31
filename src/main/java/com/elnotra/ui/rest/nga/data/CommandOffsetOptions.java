/*
 * Command parameter carrying a label and a list of offset options.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommandOffsetOptions
    extends CommandParam
{

    protected String label;

    @Getter(lombok.AccessLevel.NONE)
    @Setter(lombok.AccessLevel.NONE)
    protected List<OffsetOption> options;

    /**
     * Creates the list on first read, so it is never null; with the setter suppressed, callers
     * fill it by adding to the returned list.
     */
    public List<OffsetOption> getOptions() {
        if (options == null) {
            options = new ArrayList<OffsetOption>();
        }
        return options;
    }

}
