/*
 * Panel action command for a security item. Its delay, exit and pin inputs sit in params, which is
 * null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class SecurityItemCommandPanelAction extends Command {
    protected SecurityItemCommandPanelActionParams params;

    public SecurityItemCommandPanelActionParams getParams() {
        return params;
    }

    public void setParams(SecurityItemCommandPanelActionParams params) {
        this.params = params;
    }
}
