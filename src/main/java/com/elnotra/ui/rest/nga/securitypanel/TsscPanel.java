/*
 * Panel model for tssc-panel devices. It allows disarming despite panel troubles and uses
 * "panel/chimeEnabled" as its chime point media type.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * TSSC panel model.
 *
 */
public class TsscPanel extends SecurityPanel {

    public TsscPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chimeEnabled";
    }
}
