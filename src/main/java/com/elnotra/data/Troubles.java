/*
 * Holds a count and a list of Trouble objects on top of Endpoint.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Troubles
    extends Endpoint
{

    protected int count;
    protected java.util.List<Trouble> trouble;

    public int getCount() {
        return count;
    }

    /**
     * Builds the list on first call and returns the live list; count is set separately and never
     * derived from its size.
     */
    public java.util.List<Trouble> getTrouble() {
        if (trouble == null) {
            trouble = new ArrayList<Trouble>();
        }
        return this.trouble;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
