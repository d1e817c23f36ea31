/*
 * Holds the shell's changing device readings: battery level and charging, power and network
 * status, signal percentages, security settings, brightness and volume, LED, night mode, theme and
 * screen saver settings. Each field is a boxed type or an object reference that starts null, so
 * null means the value was never set, not false or zero.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Holder class for state variables for device model, OS info, and connection info.
 *
 */
public class ShellServicesState extends RefreshableObject {

	/**
	 * The Boolean getters return boxed values; testing one directly in an if statement unboxes it
	 * and throws NullPointerException when it is null.
	 */
	protected Boolean batteryIsCharging;
	/**
	 * Percentages and levels are Float objects with no range enforced here, so a caller that needs
	 * a primitive must handle null first.
	 */
	protected Float batteryPct;
	protected Float brightness;
	protected Float cellStrengthPct;
	protected Boolean deviceSecurityEnabled;
	protected Boolean fingerprintIdEnabled;
	protected Boolean internetIsAvailable;
	/**
	 * Some accessors gain an extra is: isIsOnAC, isIsOnWifi, isBatteryIsCharging and
	 * isInternetIsAvailable.
	 */
	protected Boolean isOnAC;
	protected Boolean isOnWifi;
	/**
	 * led is stored as a String, unlike the Boolean carried by the SetLED command.
	 */
	protected String led;
	/**
	 * nightMode is the reported counterpart of the SetNightMode command's flag, and both are boxed
	 * Booleans.
	 */
	protected Boolean nightMode;
	protected ScreenSaverSettings screenSaverSettings;
	protected String theme;
	protected String themeUrl;
	protected Float volume;
	protected Float wifiPct;

	public Float getBatteryPct() {
		return this.batteryPct;
	}

	public Float getBrightness() {
		return this.brightness;
	}

	public Float getCellStrengthPct() {
		return this.cellStrengthPct;
	}

	public String getLed() {
		return this.led;
	}

	public ScreenSaverSettings getScreenSaverSettings() {
		return this.screenSaverSettings;
	}

	public String getTheme() {
		return this.theme;
	}

	public String getThemeUrl() {
		return this.themeUrl;
	}

	public Float getVolume() {
		return this.volume;
	}

	public Float getWifiPct() {
		return this.wifiPct;
	}

	public Boolean isBatteryIsCharging() {
		return this.batteryIsCharging;
	}

	public Boolean isDeviceSecurityEnabled() {
		return this.deviceSecurityEnabled;
	}

	public Boolean isFingerprintIdEnabled() {
		return this.fingerprintIdEnabled;
	}

	public Boolean isInternetIsAvailable() {
		return this.internetIsAvailable;
	}

	public Boolean isIsOnAC() {
		return this.isOnAC;
	}

	public Boolean isIsOnWifi() {
		return this.isOnWifi;
	}

	public Boolean isNightMode() {
		return this.nightMode;
	}

	public void setBatteryIsCharging(Boolean value) {
		this.batteryIsCharging = value;
	}

	public void setBatteryPct(Float value) {
		this.batteryPct = value;
	}

	public void setBrightness(Float value) {
		this.brightness = value;
	}

	public void setCellStrengthPct(Float value) {
		this.cellStrengthPct = value;
	}

	public void setDeviceSecurityEnabled(Boolean value) {
		this.deviceSecurityEnabled = value;
	}

	public void setFingerprintIdEnabled(Boolean value) {
		this.fingerprintIdEnabled = value;
	}

	public void setInternetIsAvailable(Boolean value) {
		this.internetIsAvailable = value;
	}

	public void setIsOnAC(Boolean value) {
		this.isOnAC = value;
	}

	public void setIsOnWifi(Boolean value) {
		this.isOnWifi = value;
	}

	public void setLed(String value) {
		this.led = value;
	}

	public void setNightMode(Boolean value) {
		this.nightMode = value;
	}

	public void setScreenSaverSettings(ScreenSaverSettings value) {
		this.screenSaverSettings = value;
	}

	public void setTheme(String value) {
		this.theme = value;
	}

	public void setThemeUrl(String value) {
		this.themeUrl = value;
	}

	public void setVolume(Float value) {
		this.volume = value;
	}

	public void setWifiPct(Float value) {
		this.wifiPct = value;
	}

}
