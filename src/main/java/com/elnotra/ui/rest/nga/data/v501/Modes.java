/*
 * Holds a Mode list that getMode creates empty on its first call; with no setter, callers modify
 * it in place.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Modes {

    protected java.util.List<Mode> mode;

    public java.util.List<Mode> getMode() {
        if (mode == null) {
            mode = new ArrayList<Mode>();
        }
        return this.mode;
    }

}
