/*
 * Holds a count and a list of Timezone objects on top of Endpoint.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Timezones
    extends Endpoint
{

    protected int count;
    protected java.util.List<Timezone> timezone;

    public int getCount() {
        return count;
    }

    /**
     * Builds the list on first call and returns the live list; count is set separately and never
     * derived from its size.
     */
    public java.util.List<Timezone> getTimezone() {
        if (timezone == null) {
            timezone = new ArrayList<Timezone>();
        }
        return this.timezone;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
