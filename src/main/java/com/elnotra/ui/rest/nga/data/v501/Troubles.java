/*
 * Holds Trouble entries in a lazily created list, with a count field that setCount changes but
 * adding items does not.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Troubles
    extends Endpoint
{

    protected int count;
    protected List<Trouble> trouble;

    public int getCount() {
        return count;
    }

    public List<Trouble> getTrouble() {
        if (trouble == null) {
            trouble = new ArrayList<Trouble>();
        }
        return this.trouble;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
