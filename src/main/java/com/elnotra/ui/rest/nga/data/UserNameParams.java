/*
 * Holds the two text inputs for a username change: the current password and the new username. Both
 * start null and are set independently, with no check that either is present.
 */
package com.elnotra.ui.rest.nga.data;

public class UserNameParams {
    
    protected TextInputParams            currentPassword;
    protected TextInputParams            newUsername;
    
    public TextInputParams getCurrentPassword() {
        return currentPassword;
    }
    
    public TextInputParams getNewUsername() {
        return newUsername;
    }
    
    public void setCurrentPassword(TextInputParams currentPassword) {
        this.currentPassword = currentPassword;
    }
    
    public void setNewUsername(TextInputParams newUsername) {
        this.newUsername = newUsername;
    }
    
}
