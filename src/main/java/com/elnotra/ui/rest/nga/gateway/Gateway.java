package com.elnotra.ui.rest.nga.gateway;

import com.elnotra.data.Device;
import com.elnotra.data.DeviceStatus;
import com.elnotra.data.Devices;
import com.elnotra.data.Var;
import com.elnotra.data.Vars;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.InstanceStatus;
import com.elnotra.ui.rest.nga.data.v501.Instances;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to ascertain various gateway properties
 *
 */
public class Gateway {

    /**
     * Static so the nested ConnectionStatus can log parse failures without a Gateway instance.
     */
    private static final Logger log = LoggerFactory.getLogger(Gateway.class);

    // the first {@link Var} with this name in the gateway device's vars holds the
    // {@link ConnectionStatus} string
    private final static String COMM_PATH = "comm-path";

    private Devices devices;
    private Instances instances;

    public Gateway(final Instances instances, final Devices devices) {
        setInstances(instances);
        setDevices(devices);
    }

    /**
     * Matching ignores case. Returns null when no devices were given or none match.
     */
    private Device getGatewayDevice() {
        if (devices != null) {
            for (final Device device : devices.getDevice()) {
                // first device whose type or name is "gateway"
                if ("gateway".equalsIgnoreCase(device.getType())
                                || "gateway".equalsIgnoreCase(device.getName())) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Tags are split on "," without trimming, so "a, system" does not match; only an exact
     * "system" entry does. Returns null when no instances were given or none match.
     */
    private Instance getGatewayInstance() {
        if (instances != null) {
            for (final Instance instance : instances.getInstance()) {
                // first instance with a tag named "system"
                if (instance.getTags() != null && Arrays.asList(instance.getTags().split(","))
                                .contains("system")) {
                    return instance;
                }
            }
        }

        return null;
    }

    private void setDevices(final Devices devices) {
        this.devices = devices;
    }

    /**
     * Does nothing when no gateway device is found.
     */
    private void setGatewayDeviceStatus(final DeviceStatus status) {
        final Device gatewayDevice = getGatewayDevice();
        if (gatewayDevice != null) {
            gatewayDevice.setStatus(status);
        }
    }

    /**
     * Does nothing when no gateway instance is found.
     */
    private void setGatewayInstanceStatus(final InstanceStatus status) {
        final Instance gatewayInstance = getGatewayInstance();
        if (gatewayInstance != null) {
            gatewayInstance.setStatus(status);
        }
    }

    private void setInstances(final Instances instances) {
        this.instances = instances;
    }

    /**
     * Returns the {@link ConnectionStatus} of this gateway, or a default derived from the device status
     */
    public ConnectionStatus getConnectionStatus() {
        // default: primary not ok unless the gateway device is online, configuring or upgrading
        String status = "1|0 0";
        // Example: an ONLINE device with no comm-path var gives "1|1 0", meaning primary active,
        // primary ok, no backup.
        final Device gatewayDevice = getGatewayDevice();
        if (gatewayDevice != null && (gatewayDevice.getStatus() == DeviceStatus.ONLINE
                        || gatewayDevice.getStatus() == DeviceStatus.CONFIGURING
                        || gatewayDevice.getStatus() == DeviceStatus.UPGRADING)) {
            status = "1|1 0";
        }

        // A comm-path var replaces the default entirely, even when the device status says
        // otherwise.
        if (gatewayDevice != null) {
            final Vars vars = gatewayDevice.getVars();
            if (vars != null) {
                for (final Var var : vars.getVar()) {
                    if (COMM_PATH.equals(var.getName())) {
                        // Only the first comm-path var is used; later ones are ignored.
                        status = var.getValue();
                        break;
                    }
                }
            }
        }

        return new ConnectionStatus(status);
    }

    /**
     * This will check the device status first, then the instance status.
     */
    public boolean isOffline() {
        // A device status of UNKNOWN or AWOL wins without looking at the instance.
        final Device gatewayDevice = getGatewayDevice();
        if (gatewayDevice != null
                        && (DeviceStatus.UNKNOWN == gatewayDevice.getStatus()
                                        || DeviceStatus.AWOL == gatewayDevice.getStatus())) {
            return true;
        }

        final Instance gatewayInstance = getGatewayInstance();
        if (gatewayInstance != null
                        && (InstanceStatus.UNKNOWN == gatewayInstance.getStatus()
                                        || InstanceStatus.MISSING == gatewayInstance.getStatus()
                                        || InstanceStatus.OFFLINE == gatewayInstance.getStatus())) {
            return true;
        }

        // Also false when neither a gateway device nor a gateway instance exists.
        return false;
    }

    /**
     * Marks the instance then the device available; each step is skipped if its object is missing.
     */
    public void processAvailable() {
        setGatewayInstanceStatus(InstanceStatus.OK);
        setGatewayDeviceStatus(DeviceStatus.ONLINE);
    }

    /**
     * Each step is skipped if its object is missing, so a gateway with only a device or only an
     * instance still gets updated.
     */
    public void processDisconnected() {
        setGatewayInstanceStatus(InstanceStatus.UNKNOWN);
        setGatewayDeviceStatus(DeviceStatus.UNKNOWN);
    }

    /**
     * Simple ADT for status string of the format...
     * 
     * "1|1 0"
     * 
     * <ul>
     * <li>the part before "|" is the active gateway ("1" is the primary)</li>
     * <li>the part after "|" holds space separated status values: primary first, then backup</li>
     * </ul>
     * 
     */
    public static class ConnectionStatus {

        // 0 => not connected, 1 => primary
        private int active = 0;

        // [primary status, backup status, ...]
        private String[] stats = {"0", "0", "0"};

        /**
         * Example: "1|1 0" gives active 1 and stats ["1", "0"]. Input without "|" keeps the
         * defaults: not connected, all stats "0". If the active part is not an integer, parseInt
         * throws before stats is assigned, so stats keeps its defaults too.
         */
        public ConnectionStatus(final String status) {
            final String[] parts = status.split("\\|");

            if (parts.length >= 2) {
                try {
                    active = Integer.parseInt(parts[0].trim());
                    stats = parts[1].split(" ");
                } catch (final NumberFormatException e) {
                    log.error("Gateway connection status error - {}", e.getMessage(), e);
                }
            }
        }

        /**
         * Convenience method to detect if a backup is configured.
         */
        public boolean isBackupConfigured() {
            // Any non-zero value counts as configured, negatives included, while isBackupOk needs
            // a positive value. A non-integer entry throws NumberFormatException here, because
            // parsing is not guarded.
            return stats != null && stats.length > 1 && Integer.parseInt(stats[1]) != 0;
        }

        /**
         * Convenience method to detect if a backup is okay.
         */
        public boolean isBackupOk() {
            return stats != null && stats.length > 1 && Integer.parseInt(stats[1]) > 0;
        }

        /**
         * Convenience method to detect the connection state.
         */
        public boolean isConnected() {
            // Any positive active value counts as connected; only 1 is primary.
            return active > 0;
        }

        /**
         * Convenience method to detect the current active gateway.
         */
        public boolean isPrimary() {
            return active == 1;
        }

        /**
         * Convenience method to detect if a primary is okay.
         */
        public boolean isPrimaryOk() {
            // A non-integer entry throws NumberFormatException here, because parsing is not
            // guarded.
            return stats != null && stats.length > 0 && Integer.parseInt(stats[0]) > 0;
        }

    }

}
