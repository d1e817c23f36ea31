/*
 * A card entry within a group. It holds where the card's content lives (card URL and start file),
 * its device type, integration id and version, the commands it supports and its state.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItem extends GroupObjectItem {
	
	protected String cardUrl;
	protected CardItemCommands commands;
	protected String deviceType;
	protected String integrationId;
	protected String startFile;
	protected CardItemState state;
	protected String version;
	/**
	 * These flags are boxed Booleans, and their is-prefixed getters return null when a flag was
	 * never set. Assigning that null to a primitive boolean throws a NullPointerException on
	 * unboxing.
	 */
	protected Boolean preferLargeMode;
	protected Boolean runInBackground;

	public String getCardUrl() {
		return cardUrl;
	}

	public CardItemCommands getCommands() {
		return commands;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public String getStartFile() {
		return startFile;
	}

	public CardItemState getState() {
		return state;
	}

	public String getVersion() {
		return version;
	}

	public Boolean isPreferLargeMode() {
		return preferLargeMode;
	}

	public Boolean isRunInBackground() {
		return runInBackground;
	}

	public void setCardUrl(String cardUrl) {
		this.cardUrl = cardUrl;
	}

	public void setCommands(CardItemCommands commands) {
		this.commands = commands;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setIntegrationId(String integrationId) {
		this.integrationId = integrationId;
	}

	public void setPreferLargeMode(Boolean preferLargeMode) {
		this.preferLargeMode = preferLargeMode;
	}

	public void setRunInBackground(Boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	public void setStartFile(String startFile) {
		this.startFile = startFile;
	}

	public void setState(CardItemState state) {
		this.state = state;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
