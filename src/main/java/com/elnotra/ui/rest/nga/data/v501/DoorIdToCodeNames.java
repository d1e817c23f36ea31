/*
 * Holds door-id-to-CodeNames entries in a list that the getter creates empty on first call and
 * returns live; with no setter, callers add entries through it.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class DoorIdToCodeNames {

    protected List<DoorIdToCodeNamesEntry> doorIdToCodeNamesEntries;

    public List<DoorIdToCodeNamesEntry> getDoorIdToCodeNamesEntries() {
        if (doorIdToCodeNamesEntries == null) {
            doorIdToCodeNamesEntries = new ArrayList<DoorIdToCodeNamesEntry>();
        }
        return this.doorIdToCodeNamesEntries;
    }

}
