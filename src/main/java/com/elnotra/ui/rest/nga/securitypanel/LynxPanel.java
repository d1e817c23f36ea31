/*
 * Panel model for lynx-panel or quickconnect-panel devices that the lynxgsm branch of the factory
 * did not take. It allows disarming despite panel troubles and uses "panel/chimeEnabled".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Lynx panel model.
 *
 */
public class LynxPanel extends SecurityPanel {

    public LynxPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chimeEnabled";
    }
}
