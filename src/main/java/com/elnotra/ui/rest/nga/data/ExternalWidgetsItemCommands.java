/*
 * Wraps the single launchWidget command of an external widget entry, which stays null until the
 * setter assigns it.
 */
package com.elnotra.ui.rest.nga.data;

public class ExternalWidgetsItemCommands {
    protected Command launchWidget;

    public ExternalWidgetsItemCommands() {
    }

    public Command getLaunchWidget() {
        return this.launchWidget;
    }

    public void setLaunchWidget(Command launchWidget) {
        this.launchWidget = launchWidget;
    }
}
