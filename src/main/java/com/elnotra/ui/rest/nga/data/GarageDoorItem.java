/*
 * Pairs a garage door's commands with its current GroupObjectItemState, both null until set, on
 * top of the shared item fields such as zone and group.
 */
package com.elnotra.ui.rest.nga.data;

public class GarageDoorItem extends GroupObjectItem {
    protected GarageDoorItemCommands commands;
    protected GroupObjectItemState state;

    public GarageDoorItem() {
    }

    public GarageDoorItemCommands getCommands() {
        return this.commands;
    }

    public GroupObjectItemState getState() {
        return this.state;
    }

    public void setCommands(GarageDoorItemCommands commands) {
        this.commands = commands;
    }

    public void setState(GroupObjectItemState state) {
        this.state = state;
    }
}
