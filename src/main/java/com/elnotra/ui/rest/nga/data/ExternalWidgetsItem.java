/*
 * Describes one external widget entry: a label and icon path for display, plus the command set
 * used to launch it, on top of the shared group item fields.
 */
package com.elnotra.ui.rest.nga.data;

public class ExternalWidgetsItem extends GroupObjectItem {
    /**
     * Stays null until set, so callers must check it before reaching launchWidget.
     */
    protected ExternalWidgetsItemCommands commands;
    protected String iconPath;
    protected String label;

    public ExternalWidgetsItem() {
    }

    public ExternalWidgetsItemCommands getCommands() {
        return this.commands;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public String getLabel() {
        return this.label;
    }

    public void setCommands(ExternalWidgetsItemCommands commands) {
        this.commands = commands;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
