/*
 * Panel model for any vista type ending in "-panel", and for swp3000-panel. It allows arming
 * during a life safety alarm and disarming despite panel troubles, and uses "panel/chimeEnabled".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Vista panel model.
 *
 */
public class VistaPanel extends SecurityPanel {

    public VistaPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowArmDuringLifeSafetyAlarm(true);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chimeEnabled";
    }
}
