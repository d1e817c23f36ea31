/*
 * Pairs a count with a list of points that is created on first read.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Collection of point endpoints
 */
public class Points {

	/**
	 * Set separately and not tied to the list size, so a list holding three points can still
	 * report 0.
	 */
	protected int count;

	protected List<Point> point;

    public int getCount() {
        return count;
    }

    public List<Point> getPoint() {
        if (point == null) {
            point = new ArrayList<Point>();
        }
        return this.point;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
