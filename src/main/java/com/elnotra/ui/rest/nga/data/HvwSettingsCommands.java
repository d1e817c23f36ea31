package com.elnotra.ui.rest.nga.data;

/**
 * Groups the commands on the settings object. Only saveHomeviewData has its own parameter type;
 * refreshHomeview and showHomeview are plain Command instances. Each of the three stays null until
 * set.
 */
public class HvwSettingsCommands {

	protected Command refreshHomeview;
	protected HvwSettingsCommandSaveHomeviewData saveHomeviewData;
	protected Command showHomeview;

	/**
	 * Gets the value of the refreshHomeview property.
	 * 
	 * @return possible object is {@link Command }
	 * 
	 */
	public Command getRefreshHomeview() {
		return refreshHomeview;
	}

	/**
	 * Gets the value of the saveHomeviewData property.
	 * 
	 * @return possible object is {@link HvwSettingsCommandSaveHomeviewData }
	 * 
	 */
	public HvwSettingsCommandSaveHomeviewData getSaveHomeviewData() {
		return saveHomeviewData;
	}

	/**
	 * Gets the value of the showHomeview property.
	 * 
	 * @return possible object is {@link Command }
	 * 
	 */
	public Command getShowHomeview() {
		return showHomeview;
	}

	/**
	 * Sets the value of the refreshHomeview property.
	 * 
	 * @param value allowed object is {@link Command }
	 * 
	 */
	public void setRefreshHomeview(Command value) {
		this.refreshHomeview = value;
	}

	/**
	 * Sets the value of the saveHomeviewData property.
	 * 
	 * @param value allowed object is {@link HvwSettingsCommandSaveHomeviewData }
	 * 
	 */
	public void setSaveHomeviewData(HvwSettingsCommandSaveHomeviewData value) {
		this.saveHomeviewData = value;
	}

	/**
	 * Sets the value of the showHomeview property.
	 * 
	 * @param value allowed object is {@link Command }
	 * 
	 */
	public void setShowHomeview(Command value) {
		this.showHomeview = value;
	}

}
