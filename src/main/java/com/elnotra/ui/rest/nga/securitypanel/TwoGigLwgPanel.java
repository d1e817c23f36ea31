/*
 * Panel model the factory builds for the 2gig-panel type or model type. It allows disarming
 * despite panel troubles and uses "panel/chime".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * 2GIG LWG panel model.
 *
 */
public class TwoGigLwgPanel extends SecurityPanel {

    public TwoGigLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
