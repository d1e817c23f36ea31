/*
 * Deprecated panel model for simonxt-panel devices. It hands the hub instance and device to the
 * base class and, unlike most models here, sets no panel options.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * SIMONXT panel model.
 * 
 * @deprecated
 * 
 */
@Deprecated
public class SimonXtPanel extends SecurityPanel {

    @Override
    public String getChimePointMediaType() {
        return "";
    }

    public SimonXtPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
    }
}
