/*
 * Holds the Shift card's current state: busy and disabled flags, a display label and the pending
 * mode as a plain String.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * State info for Shift Mode card
 *
 */
public class ShiftState {

	/**
	 * busy and disabled are boxed and start null, so unboxing them before they are set throws
	 * NullPointerException.
	 */
	protected Boolean busy;
	protected Boolean disabled;
	protected String label;
	protected String pendingShiftMode;

	public String getLabel() {
		return this.label;
	}

	public String getPendingShiftMode() {
		return this.pendingShiftMode;
	}

	public Boolean isBusy() {
		return this.busy;
	}

	public Boolean isDisabled() {
		return this.disabled;
	}

	public void setBusy(Boolean value) {
		this.busy = value;
	}

	public void setDisabled(Boolean value) {
		this.disabled = value;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public void setPendingShiftMode(String value) {
		this.pendingShiftMode = value;
	}

}
