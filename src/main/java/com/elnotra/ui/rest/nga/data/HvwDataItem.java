/*
 * An item carrying an HvwDataItemState and a deprecatedAction string, both null until set, on top
 * of the shared group item fields.
 */
package com.elnotra.ui.rest.nga.data;

public class HvwDataItem extends GroupObjectItem {
    /**
     * Kept as a plain String, with no checks on its content.
     */
    protected String deprecatedAction;
    protected HvwDataItemState state;

    public HvwDataItem() {
    }

    public String getDeprecatedAction() {
        return this.deprecatedAction;
    }

    public HvwDataItemState getState() {
        return this.state;
    }

    public void setDeprecatedAction(String deprecatedAction) {
        this.deprecatedAction = deprecatedAction;
    }

    public void setState(HvwDataItemState state) {
        this.state = state;
    }
}
