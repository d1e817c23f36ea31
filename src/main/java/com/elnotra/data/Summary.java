/*
 * Holds a count and a list of SummaryPoint objects on top of Endpoint.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Summary
    extends Endpoint
{

    protected int count;
    protected java.util.List<SummaryPoint> point;

    public int getCount() {
        return count;
    }

    /**
     * Creates the list lazily and returns it live; count is stored on its own, so an empty list
     * can sit beside a nonzero count.
     */
    public java.util.List<SummaryPoint> getPoint() {
        if (point == null) {
            point = new ArrayList<SummaryPoint>();
        }
        return this.point;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
