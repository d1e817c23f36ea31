/*
 * Panel model for the lynx-a3g-lwg-panel type or model type, which the factory matches before the
 * other Lynx types. It allows disarming despite panel troubles and uses "panel/chime".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Lynx A3G LWG panel model.
 *
 */
public class LynxA3gLwgPanel extends SecurityPanel {

    public LynxA3gLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
