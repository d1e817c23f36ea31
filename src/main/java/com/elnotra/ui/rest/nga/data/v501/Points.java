/*
 * Holds a count and a Point list that getPoint creates empty on its first call; count is set
 * separately and may differ from the list size.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Points {

    protected int count;
    protected java.util.List<Point> point;

    public int getCount() {
        return count;
    }

    public java.util.List<Point> getPoint() {
        if (point == null) {
            point = new ArrayList<Point>();
        }
        return this.point;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
