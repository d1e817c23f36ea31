package com.elnotra.ui.rest.nga.data;

/**
 * Holds the dimmer level as a CommandRange, which may be null when unset.
 */
public class LightingItemCommandLightDimmerParams {

	protected CommandRange level;

	/**
	 * Gets the value of the level property.
	 * 
	 * @return possible object is {@link CommandRange }
	 * 
	 */
	public CommandRange getLevel() {
		return level;
	}

	/**
	 * Sets the value of the level property.
	 * 
	 * @param value allowed object is {@link CommandRange }
	 * 
	 */
	public void setLevel(CommandRange value) {
		this.level = value;
	}

}
