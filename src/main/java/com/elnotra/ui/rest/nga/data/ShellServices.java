/*
 * Describes the device running the shell: its ID, name, model and model number, firmware, OS and
 * package details, network details such as IP address, MAC, SSID and BSSID, and whether
 * authentication is required. It also links the card's commands and its changing state. Every
 * field is a plain slot that holds null until set, and nothing here validates or derives a value.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Container class for ShellServices card, holding device model, OS info, and connection info.
 *
 */
public class ShellServices extends SingletonObject {

	/**
	 * Boxed Boolean, so isAuthenticationRequired can return null when no value was set, and
	 * unboxing that null throws NullPointerException.
	 */
	protected Boolean authenticationRequired;
	/**
	 * Some accessors are capitalized differently from their fields: getBSSID reads bssid, getSSID
	 * reads ssid, getOSVer reads osVer and getVPMver reads vpMver. Renaming one side means
	 * updating the other to match.
	 */
	protected String bssid;
	/**
	 * commands and state refer to separate ShellServicesCommands and ShellServicesState objects,
	 * which callers set independently of the fixed device fields here.
	 */
	protected ShellServicesCommands commands;
	protected String deviceID;
	protected String deviceModel;
	protected String deviceName;
	protected String firmwareVer;
	protected String ipAddress;
	protected String macid;
	protected String modelNumber;
	protected String osVer;
	protected String packageName;
	protected String ssid;
	protected ShellServicesState state;
	protected String vpMver;

	public String getBSSID() {
		return this.bssid;
	}

	public ShellServicesCommands getCommands() {
		return this.commands;
	}

	public String getDeviceID() {
		return this.deviceID;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public String getDeviceName() {
		return this.deviceName;
	}

	public String getFirmwareVer() {
		return this.firmwareVer;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public String getMacid() {
		return this.macid;
	}

	public String getModelNumber() {
		return this.modelNumber;
	}

	public String getOSVer() {
		return this.osVer;
	}

	public String getPackageName() {
		return this.packageName;

	}

	public String getSSID() {
		return this.ssid;

	}

	public ShellServicesState getState() {
		return this.state;
	}

	public String getVPMver() {
		return this.vpMver;
	}

	public Boolean isAuthenticationRequired() {
		return this.authenticationRequired;
	}

	public void setAuthenticationRequired(Boolean value) {
		this.authenticationRequired = value;
	}

	public void setBSSID(String value) {
		this.bssid = value;
	}

	public void setCommands(ShellServicesCommands value) {
		this.commands = value;
	}

	public void setDeviceID(String value) {
		this.deviceID = value;
	}

	public void setDeviceModel(String value) {
		this.deviceModel = value;
	}

	public void setDeviceName(String value) {
		this.deviceName = value;
	}

	public void setFirmwareVer(String value) {
		this.firmwareVer = value;
	}

	public void setIpAddress(String value) {
		this.ipAddress = value;
	}

	public void setMacid(String value) {
		this.macid = value;
	}

	public void setModelNumber(String value) {
		this.modelNumber = value;
	}

	public void setOSVer(String value) {
		this.osVer = value;
	}

	public void setPackageName(String value) {
		this.packageName = value;
	}

	public void setSSID(String value) {
		this.ssid = value;
	}

	public void setState(ShellServicesState value) {
		this.state = value;
	}

	public void setVPMver(String value) {
		this.vpMver = value;
	}

}
