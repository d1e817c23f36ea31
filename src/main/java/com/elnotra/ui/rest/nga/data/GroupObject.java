/*
 * Base for group containers such as ExternalWidgets, GarageDoor and History: it adds an icon, a
 * name, a status text and a trouble count to RefreshableObject, with plain accessors and no
 * checks.
 */
package com.elnotra.ui.rest.nga.data;

public class GroupObject extends RefreshableObject {
    protected String icon;
    protected String name;
    /**
     * Boxed Long, so null means unset rather than zero trouble.
     */
    protected Long numTrouble;
    protected String statusTxt;

    public String getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public Long getNumTrouble() {
        return this.numTrouble;
    }

    public String getStatusTxt() {
        return this.statusTxt;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumTrouble(Long numTrouble) {
        this.numTrouble = numTrouble;
    }

    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }
}
