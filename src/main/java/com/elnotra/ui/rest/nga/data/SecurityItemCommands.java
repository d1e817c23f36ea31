/*
 * Holds the single panel action command for a security item. Unlike PanelCommands, it has no base
 * class.
 */
package com.elnotra.ui.rest.nga.data;

public class SecurityItemCommands {
    protected SecurityItemCommandPanelAction panelAction;

    public SecurityItemCommandPanelAction getPanelAction() {
        return panelAction;
    }

    public void setPanelAction(SecurityItemCommandPanelAction panelAction) {
        this.panelAction = panelAction;
    }
}
