/*
 * Describes one kind of group by name, scope, priority and allowed minimum and maximum, on top of
 * the Endpoint fields; GroupTypes lists these.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class GroupType
extends Endpoint
{

    /**
     * Both bounds are boxed Integers that read as null when unset; nothing here checks that
     * minAllowed does not exceed maxAllowed.
     */
    protected Integer maxAllowed;
    protected Integer minAllowed;
    protected String name;
    protected Integer priority;
    protected String scope;

    public Integer getMaxAllowed() {
        return maxAllowed;
    }

    public Integer getMinAllowed() {
        return minAllowed;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getScope() {
        return scope;
    }

    public void setMaxAllowed(Integer value) {
        this.maxAllowed = value;
    }

    public void setMinAllowed(Integer value) {
        this.minAllowed = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPriority(Integer value) {
        this.priority = value;
    }

    public void setScope(String value) {
        this.scope = value;
    }

}
