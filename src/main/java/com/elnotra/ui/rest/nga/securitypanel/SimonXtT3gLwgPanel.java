/*
 * Panel model for the simonxt-t3g-lwg-panel type or model type. It allows disarming despite panel
 * troubles and uses "panel/chime" as its chime point media type.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * SIMONXT T3G LWG panel model.
 *
 */
public class SimonXtT3gLwgPanel extends SecurityPanel {

    public SimonXtT3gLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
