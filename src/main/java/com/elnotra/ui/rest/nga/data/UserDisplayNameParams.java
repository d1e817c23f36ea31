/*
 * Wraps a single text input for the new display name used by the change-display-name command. It
 * is null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class UserDisplayNameParams {
    
    protected TextInputParams            displayName;
    
    public TextInputParams getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(TextInputParams displayName) {
        this.displayName = displayName;
    }
    
}
