/*
 * Panel model for a dsc-panel or dsc-lwgps-panel device whose technology is csmap. It allows
 * disarming despite panel troubles and uses "panel/chime" as its chime point media type.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * DSC LWG panel model.
 *
 */
public class DSCLgwPanel extends SecurityPanel {

    public DSCLgwPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
