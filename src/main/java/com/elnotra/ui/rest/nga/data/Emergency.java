/*
 * Singleton object holding a list of emergency items and one emergency state.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Emergency
    extends SingletonObject
{

    @Getter(lombok.AccessLevel.NONE)
    @Setter(lombok.AccessLevel.NONE)
    protected List<EmergencyItem> items;
    protected EmergencyState state;

    /**
     * Creates the list on first read, so it is never null; the setter is suppressed, so callers
     * add to the returned list.
     */
    public List<EmergencyItem> getItems() {
        if (items == null) {
            items = new ArrayList<EmergencyItem>();
        }
        return items;
    }

}
