/*
 * Holds screen saver items and a seconds value.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class ScreenSaverSettings {
    protected List<ScreenSaverSettingsItems> items;
    protected Integer seconds;

    public List<ScreenSaverSettingsItems> getItems() {
        // getItems never returns null and returns the same list on each call. There is no setter,
        // so items are added through that list.
        if (items == null) {
            items = new ArrayList<ScreenSaverSettingsItems>();
        }
        return items;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }
}
