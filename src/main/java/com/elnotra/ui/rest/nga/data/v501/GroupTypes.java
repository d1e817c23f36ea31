/*
 * Wraps a list of GroupType objects, created empty on first access and returned live for callers
 * to fill, with a count that is set separately.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class GroupTypes
extends Endpoint
{

    protected int count;
    protected List<GroupType> groupType;

    public int getCount() {
        return count;
    }

    public List<GroupType> getGroupType() {
        if (groupType == null) {
            groupType = new ArrayList<GroupType>();
        }
        return this.groupType;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
