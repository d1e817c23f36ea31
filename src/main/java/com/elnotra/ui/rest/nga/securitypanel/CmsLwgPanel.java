/*
 * Panel model the factory builds for a cms-panel type or model type. It sets no panel options of
 * its own and reports "panel/chime" as its chime point media type.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * CMS LWG panel model.
 *
 */
public class CmsLwgPanel extends SecurityPanel {

    public CmsLwgPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chime";
    }

}
