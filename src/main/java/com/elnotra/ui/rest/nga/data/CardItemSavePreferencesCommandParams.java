/*
 * Holds one text input, data, through an unchecked getter and setter.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItemSavePreferencesCommandParams {
	protected CommandTextInput data; 

	public CommandTextInput getData() {
		return data;
	}

	public void setData(CommandTextInput data) {
		this.data = data;
	}
}
