/*
 * Holds SummaryPoint entries in a lazily created list plus a count that is set separately and not
 * kept equal to the list size.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Summary
    extends Endpoint
{

    protected int count;
    protected List<SummaryPoint> point;

    public int getCount() {
        return count;
    }

    public List<SummaryPoint> getPoint() {
        if (point == null) {
            point = new ArrayList<SummaryPoint>();
        }
        return this.point;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
