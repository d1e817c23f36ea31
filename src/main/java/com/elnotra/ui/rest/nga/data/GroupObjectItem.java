/*
 * Base for items inside a group, adding a device index, group, name, tags and zone to
 * RefreshableObject; subclasses such as GarageDoorItem and HvwDataItem add their own commands and
 * state.
 */
package com.elnotra.ui.rest.nga.data;

public class GroupObjectItem extends RefreshableObject {
    /**
     * devIndex is a String, while zone is a boxed Long that stays null until set.
     */
    protected String devIndex;
    protected String group;
    protected String name;
    protected String tags;
    protected Long zone;

    public GroupObjectItem() {
    }

    public String getDevIndex() {
        return this.devIndex;
    }

    public String getGroup() {
        return this.group;
    }

    public String getName() {
        return this.name;
    }

    public String getTags() {
        return this.tags;
    }

    public Long getZone() {
        return this.zone;
    }

    public void setDevIndex(String devIndex) {
        this.devIndex = devIndex;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setZone(Long zone) {
        this.zone = zone;
    }
}
