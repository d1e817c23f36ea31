/*
 * Adds the garageBoolean command to the otherwise empty GroupObjectItemCommands base; the field
 * stays null until it is assigned.
 */
package com.elnotra.ui.rest.nga.data;

public class GarageDoorItemCommands extends GroupObjectItemCommands {
    protected Command garageBoolean;

    public GarageDoorItemCommands() {
    }

    public Command getGarageBoolean() {
        return this.garageBoolean;
    }

    public void setGarageBoolean(Command garageBoolean) {
        this.garageBoolean = garageBoolean;
    }
}
