/*
 * Holds two text-input parameters for the change-password command: the current password and the
 * new one. Each starts null and is set independently, and nothing compares the two.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangePasswordParams {
	protected TextInputParams         currentPassword;
	protected TextInputParams         newPassword;
	
	public TextInputParams getCurrentPassword() {
		return currentPassword;
	}
	
	public TextInputParams getNewPassword() {
		return newPassword;
	}
	
	public void setCurrentPassword(TextInputParams value) {
		this.currentPassword = value;
	}
	
	public void setNewPassword(TextInputParams value) {
		this.newPassword = value;
	}
	
}
