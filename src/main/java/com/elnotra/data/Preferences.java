/*
 * Adds a count and a Pref list to Endpoint.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Preferences for the system
 */
public class Preferences extends Endpoint {

	protected int count;

	protected List<Pref> pref;

    public int getCount() {
        return count;
    }

    public List<Pref> getPref() {
        // Created only on first read; later calls return the same list, so additions persist.
        if (pref == null) {
            pref = new ArrayList<Pref>();
        }
        return this.pref;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
