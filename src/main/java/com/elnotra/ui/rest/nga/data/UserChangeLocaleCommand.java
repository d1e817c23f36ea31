/*
 * A user command whose params wrap a select-options object used to choose the locale.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangeLocaleCommand extends UserCommandDefaultFields {
    protected UserLocaleParams           params;

    public UserLocaleParams getParams() {
        return params;
    }

    public void setParams(UserLocaleParams params) {
        this.params = params;
    }
}
