/*
 * Holds a user's profile fields (names, login, email, locale, temperature unit and id), a flag for
 * whether security questions are set, and a UserCommands object grouping the change commands for
 * this user. It extends the inherited refreshable object. Each accessor reads or overwrites one
 * field, with no validation and no cross-checks between fields.
 */
package com.elnotra.ui.rest.nga.data;

public class User extends RefreshableObject {
	
	/**
	 * Null until set, and the getter then returns null as-is.
	 */
	protected UserCommands              commands;
	protected String                    displayName;
	protected String                    emailAddress;
	protected String                    locale;
	protected String                    login;
	/**
	 * Primitive boolean, so it reads false until setSecurityQsSet is called.
	 */
	protected boolean                   securityQsSet;
	protected String                    temperatureUnit;
	protected String                    userId;
	
	public UserCommands getCommands() {
		return commands;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public String getLocale() {
		return locale;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getTemperatureUnit() {
		return temperatureUnit;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Returns true if securityQsSet; returns false otherwise.
	 * 
	 */
	public boolean isSecurityQsSet() {
		return securityQsSet;
	}
	
	public void setCommands(UserCommands value) {
		this.commands = value;
	}
	
	public void setDisplayName(String value) {
		this.displayName = value;
	}
	
	public void setEmailAddress(String value) {
		this.emailAddress = value;
	}
	
	public void setLocale(String value) {
		this.locale = value;
	}
	
	public void setLogin(String value) {
		this.login = value;
	}
	
	/**
	 * Sets the value of the securityQsSet property.
	 * 
	 */
	public void setSecurityQsSet(boolean value) {
		this.securityQsSet = value;
	}
	
	public void setTemperatureUnit(String value) {
		this.temperatureUnit = value;
	}
	
	public void setUserId(String value) {
		this.userId = value;
	}
	
}
