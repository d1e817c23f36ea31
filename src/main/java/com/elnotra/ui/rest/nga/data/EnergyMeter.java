/*
 * Group object holding energy meter items; getItems creates the list on first call, so it is never
 * null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class EnergyMeter
    extends GroupObject
{

    protected List<EnergyMeterItem> items;

    public List<EnergyMeterItem> getItems() {
        if (items == null) {
            items = new ArrayList<EnergyMeterItem>();
        }
        return items;
    }

}
