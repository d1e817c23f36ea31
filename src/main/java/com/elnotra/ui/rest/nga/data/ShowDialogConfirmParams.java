/*
 * Holds the three text inputs a ShowDialogConfirm command needs: the message and the labels for
 * the left and right buttons. Each is a CommandTextInput that stays null until its setter is
 * called, and no defaults are applied here.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Params for displaying a popup confirmation dialog in the NGA shell UI.
 *
 */
public class ShowDialogConfirmParams {

	protected CommandTextInput leftBtnLabelStr;
	protected CommandTextInput messageStr;
	protected CommandTextInput rightBtnLabelStr;

	public CommandTextInput getLeftBtnLabelStr() {
		return this.leftBtnLabelStr;
	}

	public CommandTextInput getMessageStr() {
		return this.messageStr;
	}

	public CommandTextInput getRightBtnLabelStr() {
		return this.rightBtnLabelStr;
	}

	public void setLeftBtnLabelStr(CommandTextInput value) {
		this.leftBtnLabelStr = value;
	}

	public void setMessageStr(CommandTextInput value) {
		this.messageStr = value;
	}

	public void setRightBtnLabelStr(CommandTextInput value) {
		this.rightBtnLabelStr = value;
	}

}
