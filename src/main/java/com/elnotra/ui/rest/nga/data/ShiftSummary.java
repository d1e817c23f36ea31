/*
 * Summarizes a site's shift controls: a list of shift buttons, each with an ID, a label and a
 * checked flag. It also holds busy, disabled, label and not-ready values for the button group,
 * plus the site ID.
 */
package com.elnotra.ui.rest.nga.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

public class ShiftSummary extends Endpoint {

	/**
	 * shiftBtn has no setter; callers fill it by adding to the list that getShiftBtn returns.
	 */
	protected List<ShiftBtn> shiftBtn;
	protected Boolean shiftBtnBusy;
	protected Boolean shiftBtnDisabled;
	protected String shiftBtnLabel;
	protected Boolean shiftNotReady;
	protected String siteId;

	public List<ShiftBtn> getShiftBtn() {
		// On the first call shiftBtn is null, so an empty ArrayList is created and stored. Later
		// calls return that same list, so additions made through one call are seen by all later
		// ones.
		if (shiftBtn == null) {
			shiftBtn = new ArrayList<ShiftBtn>();
		}
		return this.shiftBtn;
	}

	public String getShiftBtnLabel() {
		return this.shiftBtnLabel;
	}

	public String getSiteId() {
		return this.siteId;
	}

	public Boolean isShiftBtnBusy() {
		return this.shiftBtnBusy;
	}

	public Boolean isShiftBtnDisabled() {
		return this.shiftBtnDisabled;
	}

	public Boolean isShiftNotReady() {
		return this.shiftNotReady;
	}

	public void setShiftBtnBusy(Boolean value) {
		this.shiftBtnBusy = value;
	}

	public void setShiftBtnDisabled(Boolean value) {
		this.shiftBtnDisabled = value;
	}

	public void setShiftBtnLabel(String value) {
		this.shiftBtnLabel = value;
	}

	public void setShiftNotReady(Boolean value) {
		this.shiftNotReady = value;
	}

	public void setSiteId(String value) {
		this.siteId = value;
	}

	/**
	 * Static nested type, so a ShiftBtn can exist without a ShiftSummary; checked is a boxed
	 * Boolean that stays null until set.
	 */
	public static class ShiftBtn {

		protected Boolean checked;
		protected String id;
		protected String label;

		public String getId() {
			return this.id;
		}

		public String getLabel() {
			return this.label;
		}

		public Boolean isChecked() {
			return this.checked;
		}

		public void setChecked(Boolean value) {
			this.checked = value;
		}

		public void setId(String value) {
			this.id = value;
		}

		public void setLabel(String value) {
			this.label = value;
		}

	}

}
