/*
 * Picks the panel model class for the first device whose type or model type names a known panel,
 * and returns null when no device does. Each device is tested against a fixed chain of type
 * strings, and the first branch that matches decides the subclass. More specific types therefore
 * have to stay ahead of the broader patterns they would also satisfy. Every model gets the same
 * hub instance, found by the "securityPanel" tag, or null when no instances are given.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import java.util.List;

import com.elnotra.data.Device;
import com.elnotra.data.Devices;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.util.Utilities;

/**
 * Helper class to create the correct type of security panel based on the provided model data.
 *
 */
public class SecurityPanelFactory {

    /**
     * Devices are scanned in list order and the first match wins, so a list with two panels yields
     * a model only for the earlier one. A device that passes the "-panel" filter but matches no
     * branch is skipped, and the loop continues.
     */
    public static SecurityPanel getInstance(final Instances instances, final Devices devices) {

        if (devices != null) {

            final List<Device> deviceList = devices.getDevice();

            for (final Device currentDevice : deviceList) {

                // The hub lookup uses the same arguments for every device, because it does not
                // depend on currentDevice. When instances is null, the model is built with a null
                // hub.
                Instance securityHubInstance = (instances != null)
                        ? Utilities.getInstanceByTags(instances, "securityPanel")
                        : null;

                // Pre-filter: only a device whose type or model type contains "-panel" reaches the
                // branch chain below.
                if (currentDevice.getType().contains("-panel")
                        || currentDevice.getModelType().contains("-panel")) {
                    if (currentDevice.getType().equals("simonxt-panel")
                            || currentDevice.getModelType().equals("simonxt-panel")) {
                        return new SimonXtPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("lynx-a3g-lwg-panel")
                            || currentDevice.getModelType().equals("lynx-a3g-lwg-panel")) {
                        return new LynxA3gLwgPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getTechnology().equalsIgnoreCase("lynxgsm")
                            && (currentDevice.getType().equals("lynx-panel")
                            || currentDevice.getType().equals("quickconnect-panel"))) {
                        // This branch is reached only for type lynx-panel or quickconnect-panel on
                        // lynxgsm technology, with the technology compared ignoring case. It reads
                        // only getType, so a device matching lynx by model type alone skips it and
                        // becomes a LynxPanel below.
                        return new LynxLwgPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("lynx-panel")
                            || currentDevice.getType().equals("quickconnect-panel")
                            || currentDevice.getModelType().equals("lynx-panel")
                            || currentDevice.getModelType().equals("quickconnect-panel")) {
                        return new LynxPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("vista-a3g-lwg-panel")
                            || currentDevice.getModelType().equals("vista-a3g-lwg-panel")) {
                        // vista-a3g-lwg-panel must be matched here because it also starts with
                        // "vista" and ends with "-panel". If the next branch came first, that rule
                        // would turn it into a VistaPanel.
                        return new VistaA3gLwgPanel(securityHubInstance, currentDevice);
                    }  else if ((currentDevice.getType().startsWith("vista")
                                    && currentDevice.getType().endsWith("-panel"))
                            || currentDevice.getType().equals("swp3000-panel")
                            || (currentDevice.getModelType().startsWith("vista")
                                    && currentDevice.getModelType().endsWith("-panel"))
                            || currentDevice.getModelType().equals("swp3000-panel")) {
                        // Catches every other type or model type that starts with "vista" and ends
                        // with "-panel", and also maps swp3000-panel to the same model.
                        return new VistaPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("tssc-lwg-panel")
                            || currentDevice.getModelType().equals("tssc-lwg-panel")) {
                        return new TsscLwgPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("tssc-panel")
                            || currentDevice.getModelType().equals("tssc-panel")) {
                        return new TsscPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("2gig-panel")
                            || currentDevice.getModelType().equals("2gig-panel")) {
                        // The 2gig-panel type maps to the LWG model class.
                        return new TwoGigLwgPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("simonxt-t3g-lwg-panel")
                            || currentDevice.getModelType().equals("simonxt-t3g-lwg-panel")) {
                        return new SimonXtT3gLwgPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("simonxt-a3g-lwg-panel")
                            || currentDevice.getModelType().equals("simonxt-a3g-lwg-panel")) {
                        return new SimonXtA3gLwgPanel(securityHubInstance, currentDevice);
                    }  else if ((currentDevice.getType().equals("dsc-panel")
                                    || currentDevice.getType().equals("dsc-lwgps-panel"))
                            && currentDevice.getTechnology().equalsIgnoreCase("csmap")) {
                        // The DSC LWG branch needs type dsc-panel or dsc-lwgps-panel, read from
                        // getType only, together with technology csmap, ignoring case. A
                        // dsc-lwgps-panel without csmap matches no branch, and the loop moves on
                        // to the next device.
                        return new DSCLgwPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("dsc-panel")
                            || currentDevice.getType().equals("scw-panel")
                            || currentDevice.getType().equals("scw-wifi-panel")
                            || currentDevice.getModelType().equals("dsc-panel")
                            || currentDevice.getModelType().equals("scw-panel")
                            || currentDevice.getModelType().equals("scw-wifi-panel")) {
                        // Remaining dsc-panel devices, and scw and scw-wifi panels of any
                        // technology, become a DSCPanel.
                        return new DSCPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equalsIgnoreCase("cms-panel")
                            || currentDevice.getModelType().equalsIgnoreCase("cms-panel")) {
                        // Unlike most branches here, cms-panel is compared ignoring case.
                        return new CmsLwgPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("concord-panel")
                            || currentDevice.getModelType().equals("concord-panel")) {
                        return new ConcordPanel(securityHubInstance, currentDevice);
                    } else if (currentDevice.getType().equals("onelinksp-lwg-panel")
                            || currentDevice.getModelType().equals("onelinksp-lwg-panel")) {
                        return new OnelinkspLwgPanel(securityHubInstance, currentDevice);
                    }
                }
            }
        }

        // Reached when devices is null, its list is empty, or no device matches any branch.
        return null;
    }
}
