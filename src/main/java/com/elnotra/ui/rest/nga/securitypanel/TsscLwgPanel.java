/*
 * Panel model for tssc-lwg-panel devices, which the factory matches before plain tssc-panel. It
 * allows disarming despite panel troubles and uses "panel/chime".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * TSSC LWG panel model.
 *
 */
public class TsscLwgPanel extends SecurityPanel {

    public TsscLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
