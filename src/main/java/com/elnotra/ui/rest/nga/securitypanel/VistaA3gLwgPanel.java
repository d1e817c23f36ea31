/*
 * Panel model for vista-a3g-lwg-panel devices, matched by the factory ahead of the wider vista
 * rule. It allows arming during a life safety alarm and disarming despite panel troubles, and uses
 * "panel/chime".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * LWG Vista panel model.
 *
 */
public class VistaA3gLwgPanel extends SecurityPanel {

    public VistaA3gLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowArmDuringLifeSafetyAlarm(true);
        setAllowDisarmForPanelTroubles(true);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
