/*
 * Holds a count and a Pref list, created empty on the first getPref call, as an Endpoint subtype;
 * count is not derived from the list.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Preferences
    extends Endpoint
{

    protected int count;
    protected java.util.List<Pref> pref;

    public int getCount() {
        return count;
    }

    public java.util.List<Pref> getPref() {
        if (pref == null) {
            pref = new ArrayList<Pref>();
        }
        return this.pref;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
