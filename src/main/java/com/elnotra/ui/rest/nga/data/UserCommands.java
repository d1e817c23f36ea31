/*
 * Groups one command object per changeable user setting, plus one for removing SMS numbers, on top
 * of the inherited group-item commands. Each slot is independent, stays null until its setter
 * runs, and is replaced whole by the setter. The user object exposes this holder through its
 * commands field.
 */
package com.elnotra.ui.rest.nga.data;

public class UserCommands extends GroupObjectItemCommands {
	
	protected UserChangeDisplayNameCommand changeDisplayName;
	protected UserChangeEmailAddressCommand changeEmailAddress;
	protected UserChangeLocaleCommand   changeLocale;
	/**
	 * A slot that was never set reads back as null, so this class does not distinguish an absent
	 * command from one not yet filled in.
	 */
	protected UserChangePasswordCommand changePassword;
	protected UserChangeSecurityQsCommand changeSecurityQs;
	protected UserChangeTemperatureUnitCommand changeTemperatureUnit;
	/**
	 * The field is spelled changeUsername, while its type is UserChangeUserNameCommand. Both
	 * accessors follow the field's spelling, so renaming one without the others breaks the
	 * pairing.
	 */
	protected UserChangeUserNameCommand changeUsername;
	/**
	 * This slot removes data rather than changing it, and the params of its command are untyped
	 * Object.
	 */
	protected UserRemoveSMSNumbersCommand removeSmsNumbers;
	
	public UserChangeDisplayNameCommand getChangeDisplayName() {
		return changeDisplayName;
	}
	
	public UserChangeEmailAddressCommand getChangeEmailAddress() {
		return changeEmailAddress;
	}
	
	public UserChangeLocaleCommand getChangeLocale() {
		return changeLocale;
	}
	
	public UserChangePasswordCommand getChangePassword() {
		return changePassword;
	}
	
	public UserChangeSecurityQsCommand getChangeSecurityQs() {
		return changeSecurityQs;
	}
	
	public UserChangeTemperatureUnitCommand getChangeTemperatureUnit() {
		return changeTemperatureUnit;
	}
	
	public UserChangeUserNameCommand getChangeUsername() {
		return changeUsername;
	}
	
	public UserRemoveSMSNumbersCommand getRemoveSmsNumbers() {
		return removeSmsNumbers;
	}
	
	public void setChangeDisplayName(UserChangeDisplayNameCommand value) {
		this.changeDisplayName = value;
	}
	
	public void setChangeEmailAddress(UserChangeEmailAddressCommand value) {
		this.changeEmailAddress = value;
	}
	
	public void setChangeLocale(UserChangeLocaleCommand value) {
		this.changeLocale = value;
	}
	
	public void setChangePassword(UserChangePasswordCommand value) {
		this.changePassword = value;
	}
	
	public void setChangeSecurityQs(UserChangeSecurityQsCommand value) {
		this.changeSecurityQs = value;
	}
	
	public void setChangeTemperatureUnit(
	        UserChangeTemperatureUnitCommand value) {
		this.changeTemperatureUnit = value;
	}
	
	public void setChangeUsername(UserChangeUserNameCommand value) {
		this.changeUsername = value;
	}
	
	public void setRemoveSmsNumbers(UserRemoveSMSNumbersCommand value) {
		this.removeSmsNumbers = value;
	}
	
}
