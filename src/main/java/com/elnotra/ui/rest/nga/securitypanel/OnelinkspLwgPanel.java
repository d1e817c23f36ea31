/*
 * Panel model for onelinksp-lwg-panel devices. Its constructor sets three base-class options:
 * disarm is allowed with panel troubles, arming is allowed during a life safety alarm, and exit
 * delay is turned off. Its chime point media type is "panel/chime".
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Onelinksp LWG panel model.
 *
 */
public class OnelinkspLwgPanel extends SecurityPanel {

    public OnelinkspLwgPanel(final Instance securityHubInstance, final Device panelDevice) {
        super(securityHubInstance, panelDevice);
        setAllowDisarmForPanelTroubles(true);
        setAllowArmDuringLifeSafetyAlarm(true);
        setExitDelayEnabled(false);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }
}
