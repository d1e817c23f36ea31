/*
 * Command parameter holding send-emergency options in a list that getOptions creates empty on
 * first read, so it never returns null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class CommandSelectOptionsSendEmergency
    extends CommandParam
{

    protected List<SendEmergencyOption> options;

    public List<SendEmergencyOption> getOptions() {
        if (options == null) {
            options = new ArrayList<SendEmergencyOption>();
        }
        return options;
    }

}
