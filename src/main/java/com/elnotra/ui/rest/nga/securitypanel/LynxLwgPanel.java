/*
 * Panel model for lynx-panel or quickconnect-panel types whose technology is lynxgsm. It allows
 * disarming despite panel troubles and uses "panel/chime" as its chime point media type.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Lynx LWG panel model.
 *
 */
public class LynxLwgPanel extends SecurityPanel {

    public LynxLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
