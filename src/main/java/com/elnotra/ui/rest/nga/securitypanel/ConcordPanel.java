/*
 * Concord panel model that decides whether a breached zone is silent by looking at the sensor's
 * panic group number. It reports "panel/chimeEnabled" as its chime point media type.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import com.elnotra.data.Device;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.sensor.Sensor;

/**
 * Concord panel model.
 */
public class ConcordPanel extends SecurityPanel {

    /**
     * Sensor group numbers, kept as strings because they are compared with equals against
     * Sensor.getGroupNumber. Groups 0 and 1 are audible panic, and groups 2 and 3 are silent
     * panic.
     */
    private static final String GROUP_AUDIBLE_FIXED_PANIC = "0";
    private static final String GROUP_AUDIBLE_PORTABLE_PANIC = "1";
    private static final String GROUP_SILENT_FIXED_PANIC = "2";
    private static final String GROUP_SILENT_PORTABLE_PANIC = "3";

    public ConcordPanel(Instance securityHubInstance, Device panelDevice) {
        super(securityHubInstance, panelDevice);
    }

    /**
     * Only panic sensors can count as silent here. A group 0 or 1 sensor is checked against its
     * "service/alert/delay/panic" timestamp, and a group 2 or 3 sensor against
     * "service/alert/delay/holdup". In both cases isAlarmDelayed also gets the panel's
     * breached-zones last-updated time. Any other group returns false, and because the two group
     * pairs do not overlap, the order of the checks does not matter.
     */
    @Override
    public boolean isBreachedZoneSilent(Sensor sensor) {
        if (isAudiblePanicSensor(sensor)) {
            return isAlarmDelayed(getBreachedZonesLastUpdated(),
                                  sensor.getAlarmDelayTS("service/alert/delay/panic"));
        }
        if (isSilentPanicSensor(sensor)) {
            return isAlarmDelayed(getBreachedZonesLastUpdated(),
                                  sensor.getAlarmDelayTS("service/alert/delay/holdup"));
        }
        return false;
    }

    private boolean isAudiblePanicSensor(Sensor sensor) {
        final String groupNumber = sensor.getGroupNumber();
        return groupNumber.equals(GROUP_AUDIBLE_FIXED_PANIC)
            || groupNumber.equals(GROUP_AUDIBLE_PORTABLE_PANIC);
    }

    private boolean isSilentPanicSensor(Sensor sensor) {
        final String groupNumber = sensor.getGroupNumber();
        return groupNumber.equals(GROUP_SILENT_FIXED_PANIC)
            || groupNumber.equals(GROUP_SILENT_PORTABLE_PANIC);
    }

    @Override
    public String getChimePointMediaType() {
        return "panel/chimeEnabled";
    }
}
