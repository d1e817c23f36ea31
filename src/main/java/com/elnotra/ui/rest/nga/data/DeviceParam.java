/*
 * Command parameter listing device parameter options; getOptions creates the list on first read,
 * so it is never null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class DeviceParam
    extends CommandParam
{

    protected List<DeviceParamOption> options;

    public List<DeviceParamOption> getOptions() {
        if (options == null) {
            options = new ArrayList<DeviceParamOption>();
        }
        return options;
    }

}
