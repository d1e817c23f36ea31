/*
 * Builds the shift-mode view for the REST UI from one of two sources. When instances are present,
 * the shift manager and shift arming linkage instances, found by tag, supply points; otherwise
 * gateway configuration entries are scanned. Each public method checks instances first, then
 * entries, and otherwise returns null, an empty list or a fixed flag. Modes come back as id/label
 * pairs sorted by id. Labels that the configuration leaves empty are built from localized default
 * names through the system mode held by the service.
 */
package com.elnotra.ui.rest.nga.shift;

import com.elnotra.data.Entries;
import com.elnotra.data.Entry;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shift {

    /**
     * Only entries whose device index equals this value are read, both for mode labels and for the
     * current mode.
     */
    private static final String GATEWAY_DEVICE_INDEX = "1001";

    /**
     * When this is non-null, each public method uses it in preference to currentEntries.
     */
    private Instances instances;

    private Entries currentEntries;

    /**
     * Supplies the system mode, which maps an ordinal to its panel and user ordinals and lists
     * every user ordinal.
     */
    private AbstractUIRestService abstractUIRestService;

    public Shift(Instances instances, Entries currentEntries, AbstractUIRestService abstractUIRestService) {
        super();
        this.instances = instances;
        this.currentEntries = currentEntries;
        this.abstractUIRestService = abstractUIRestService;
    }

    /**
     * Builds a label from the localized default names of the panel mode and the user mode tied to
     * the ordinal. Either part is skipped when its ordinal is zero or less, and the two are joined
     * with the system mode's separator. For panel 2 and user 3 the label is the MODE_2 security
     * name, the separator, then the MODE_3 shift name. If a lookup throws, whatever was appended
     * so far is returned, possibly an empty string.
     */
    private static String formatModes(String ordinal, AbstractUIRestService.SystemMode systemMode, ICGlobal icg) {
        StringBuilder result = new StringBuilder();
        try {
            int panelOrdinal = systemMode.getPanelOrdinal(ordinal);
            if (panelOrdinal > 0) {
                result.append(icg.string("STR.SHIFT.SECURITY.MODE_" + panelOrdinal + "_DEFAULT_NAME"));
            }
            int userOrdinal = systemMode.getUserOrdinal(ordinal);
            if (userOrdinal > 0) {
                if (result.length() > 0) {
                    result.append(systemMode.getSeparator());
                }
                result.append(icg.string("STR.SHIFT.MODE_" + userOrdinal + "_DEFAULT_NAME"));
            }
        } catch (Exception e) {
            // ignore modes that cannot be resolved
        }
        return result.toString();
    }

    private Instance getShiftArmingLinkageInstance() {
        return Utilities.getInstanceByTags(instances, "shiftArmingLinkage");
    }

    private Instance getShiftManagerInstance() {
        return Utilities.getInstanceByTags(instances, "shiftManager");
    }

    /**
     * Collects one Mode per ordinal, keyed by the ordinal string, so a later entry with the same
     * ordinal replaces an earlier one. It then adds defaults for user ordinals that no entry
     * covered. The list is returned in hash order; getShiftModes sorts it.
     */
    private List<Mode> getShiftModesFromEntries(ICGlobal icg) {
        Map<String,Mode> shiftModes = new HashMap<String,Mode>();
        for (Entry entry : currentEntries.getEntry()) {
            try {
                if (GATEWAY_DEVICE_INDEX.equals(entry.getDeviceIndex()) &&
                        "shift-mode".equals(entry.getFunction())) {
                    // The ordinal is the second dash-separated part of the entry name, so a name
                    // like "x-4" gives "4". A name with no dash throws, and the catch below skips
                    // that entry.
                    String ordinal = entry.getName().split("-")[1];
                    String value = entry.getValue();
                    if (value == null || value.trim().length() == 0) {
                        // setup transient label value since no configuration data is available
                        value = formatModes(ordinal, abstractUIRestService.getSystemMode(), icg);
                    }
                    Mode shiftMode = new Mode();
                    shiftMode.setId("shiftModes/shiftName" + ordinal);
                    shiftMode.setLabel(value);
                    shiftModes.put(ordinal, shiftMode);
                }
            } catch (Exception ignore) {
                // ignore exceptions on entry items that do not match known criteria
            }
        }
        // need to ensure that unused/unallocated shift modes are reported as available at this point
        for (int ordinal : abstractUIRestService.getSystemMode().getAllUserOrdinals()) {
            String key = Integer.toString(ordinal);
            // Any user ordinal the entries did not supply gets a Mode labelled by formatModes, so
            // every ordinal the system mode reports appears in the result.
            if (shiftModes.get(key) == null) {
                Mode shiftMode = new Mode();
                shiftMode.setId("shiftModes/shiftName" + key);
                shiftMode.setLabel(formatModes(key, abstractUIRestService.getSystemMode(), icg));
                shiftModes.put(key, shiftMode);
            }
        }
        List<Mode> response = new ArrayList<Mode>();
        response.addAll(shiftModes.values());
        return response;
    }

    /**
     * Turns each point of the shift manager instance into a Mode whose id is the point's media
     * type and whose label is its content. With no shift manager instance the list is empty.
     */
    private List<Mode> getShiftModesFromInstances() {
        List<Mode> shiftModes = new ArrayList<Mode>();
        Instance shiftManagerInstance = getShiftManagerInstance();
        if (shiftManagerInstance != null) {
            for (Point point : shiftManagerInstance.getPoints().getPoint()) {
                String content = Utilities.getPointContent(point);
                // ignore current shift mode point
                if (!"system/shiftMode".equals(point.getMediaType())) {
                    Mode shiftMode = new Mode();
                    shiftMode.setId(point.getMediaType());
                    shiftMode.setLabel(content);
                    shiftModes.add(shiftMode);
                }
            }
        }
        return shiftModes;
    }

    /**
     * With instances, reads the shift manager's system/shiftMode point. With entries, takes the
     * first config entry named mode on the gateway device and maps its value to a user ordinal, so
     * ordinal 3 gives "shiftModes/shiftName3". With neither source, or no matching entry, the
     * result is null.
     */
    public String getCurrentShiftModeId() {
        String shiftModeId;
        if (instances != null) {
            shiftModeId = Utilities.getPointValue(getShiftManagerInstance(), "system/shiftMode");
        } else if (currentEntries != null) {
            shiftModeId = null;
            for (Entry entry : currentEntries.getEntry()) {
                try {
                    if (GATEWAY_DEVICE_INDEX.equals(entry.getDeviceIndex()) &&
                            "config".equals(entry.getFunction()) &&
                            "mode".equals(entry.getName())) {
                        int ordinal = abstractUIRestService.getSystemMode().getUserOrdinal(entry.getValue());
                        shiftModeId = "shiftModes/shiftName" + ordinal;
                        break;
                    }
                } catch (Exception ignore) {
                    // ignore exceptions on entry items that do not match known criteria
                }
            }
        } else {
            shiftModeId = null;
        }
        return shiftModeId;
    }

    /**
     * Only the instance source can supply a pending mode; an entries-only or empty Shift yields
     * null.
     */
    public String getPendingShiftModeId() {
        String shiftModeId;
        if (instances != null) {
            shiftModeId = Utilities.getPointValue(getShiftArmingLinkageInstance(), "shift/pendingShiftMode");
            // A value of 20 characters or fewer is reported as null, so only longer values reach
            // the caller.
            if (shiftModeId != null && shiftModeId.length() <= 20) {
                shiftModeId = null;
            }
        } else {
            shiftModeId = null;
        }
        return shiftModeId;
    }

    /**
     * Instances win over entries; with neither source the empty list is sorted and returned.
     */
    public List<Mode> getShiftModes(ICGlobal icg) {
        List<Mode> shiftModes = new ArrayList<Mode>();
        if (instances != null) {
            shiftModes = getShiftModesFromInstances();
        } else if (currentEntries != null) {
            shiftModes = getShiftModesFromEntries(icg);
        }
        Collections.sort(shiftModes);
        return shiftModes;
    }

    /**
     * Returns false for every combination of sources.
     */
    public boolean isDisabled() {
        boolean result;
        if (instances != null) {
            result = false;
        } else if (currentEntries != null) {
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reports ready when instances are present or when no source is set; a Shift backed only by
     * entries reports not ready.
     */
    public boolean isReady() {
        boolean result;
        if (instances != null) {
            result = true;
        } else if (currentEntries != null) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Id/label pair for one shift mode. Ordering compares ids as plain strings, so
     * "shiftModes/shiftName10" sorts before "shiftModes/shiftName2".
     */
    public static class Mode implements Comparable<Mode> {

        private String id;

        private String label;

        @Override
        public int compareTo(Mode other) {
            return this.id.compareTo(other.id);
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
