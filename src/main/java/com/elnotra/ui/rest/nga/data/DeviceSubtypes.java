/*
 * Wraps a list of subtype items, created empty on first access, so getSubtypes never returns null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class DeviceSubtypes {

    protected List<SubtypesItem> subtypes;

    public List<SubtypesItem> getSubtypes() {
        if (subtypes == null) {
            subtypes = new ArrayList<SubtypesItem>();
        }
        return subtypes;
    }

}
