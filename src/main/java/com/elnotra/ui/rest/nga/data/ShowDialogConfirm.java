package com.elnotra.ui.rest.nga.data;

/**
 * Command for displaying a popup confirmation dialog in the NGA shell UI.
 *
 */
public class ShowDialogConfirm extends Command {

	/**
	 * Null until set. The message and button labels come in the params object.
	 */
	protected ShowDialogConfirmParams params;

	public ShowDialogConfirmParams getParams() {
		return this.params;
	}

	public void setParams(ShowDialogConfirmParams value) {
		this.params = value;
	}

}
