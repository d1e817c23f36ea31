/*
 * A camera entry within a group, pairing the commands it offers with its current state and an
 * optional clip channel.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItem extends GroupObjectItem {
	
	protected CameraItemCommands commands;
	protected CameraItemState state;
	/**
	 * This is a boxed Integer, so null means no clip channel was given.
	 */
	protected Integer clipChannel;

	public Integer getClipChannel() {
		return clipChannel;
	}

	public CameraItemCommands getCommands() {
		return commands;
	}

	public CameraItemState getState() {
		return state;
	}

	public void setClipChannel(Integer clipChannel) {
		this.clipChannel = clipChannel;
	}

	public void setCommands(CameraItemCommands commands) {
		this.commands = commands;
	}
	
	public void setState(CameraItemState state) {
		this.state = state;
	}
}
