package com.elnotra.ui.rest.nga.data;

/**
 * One of a collection of SensorItem's from the Sensors card.
 *
 */
public class SensorItem extends GroupObjectItem {

	/**
	 * Both stay null until set. Callers check each one before reading commands or state.
	 */
	protected SensorItemCommands commands;
	protected SensorItemState state;

	public SensorItemCommands getCommands() {
		return this.commands;
	}

	public SensorItemState getState() {
		return this.state;
	}

	public void setCommands(SensorItemCommands value) {
		this.commands = value;
	}

	public void setState(SensorItemState value) {
		this.state = value;
	}

}
