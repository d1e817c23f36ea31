/*
 * Holds Timezone entries in a lazily created list with a count set independently of the list's
 * size.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Timezones
    extends Endpoint
{

    protected int count;
    protected List<Timezone> timezone;

    public int getCount() {
        return count;
    }

    public List<Timezone> getTimezone() {
        if (timezone == null) {
            timezone = new ArrayList<Timezone>();
        }
        return this.timezone;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
