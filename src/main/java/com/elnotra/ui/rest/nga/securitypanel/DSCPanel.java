/*
 * Panel model for dsc, scw and scw-wifi panels that the factory's csmap DSC branch did not take.
 * It allows disarming despite panel troubles and uses "panel/chimeEnabled".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * DSC panel model.
 *
 */
public class DSCPanel extends SecurityPanel {

    public DSCPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chimeEnabled";
    }
}
