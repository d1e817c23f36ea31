/*
 * Pairs the Shift card's commands with its state; both start null and are set independently.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Container class for the Shift card.
 *
 */
public class Shift extends SingletonObject {

	protected ShiftCommands commands;
	protected ShiftState state;

	public ShiftCommands getCommands() {
		return this.commands;
	}

	public ShiftState getState() {
		return this.state;
	}

	public void setCommands(ShiftCommands value) {
		this.commands = value;
	}

	public void setState(ShiftState value) {
		this.state = value;
	}

}
