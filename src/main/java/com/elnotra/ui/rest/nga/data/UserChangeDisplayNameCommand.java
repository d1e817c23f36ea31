/*
 * A user command that carries its input as UserDisplayNameParams, which wraps one text input for
 * the new display name.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangeDisplayNameCommand extends UserCommandDefaultFields {
    
    protected UserDisplayNameParams      params;


    public UserDisplayNameParams getParams() {
        return params;
    }

    public void setParams(UserDisplayNameParams params) {
        this.params = params;
    }
}
