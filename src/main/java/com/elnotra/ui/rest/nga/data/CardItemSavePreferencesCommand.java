/*
 * Command subtype whose only added state is its save-preferences params object, which is null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItemSavePreferencesCommand extends Command {
	protected CardItemSavePreferencesCommandParams params;

	public CardItemSavePreferencesCommandParams getParams() {
		return params;
	}

	public void setParams(CardItemSavePreferencesCommandParams params) {
		this.params = params;
	}
	
	
}
