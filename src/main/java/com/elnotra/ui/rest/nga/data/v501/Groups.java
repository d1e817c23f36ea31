/*
 * Wraps a list of Group objects, created empty on first access and returned live so callers add to
 * it, plus an independently set count.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Groups
extends Endpoint
{

    protected int count;
    protected List<Group> group;

    public int getCount() {
        return count;
    }

    public List<Group> getGroup() {
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return this.group;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
