package com.elnotra.ui.rest.nga.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of items that extends Endpoint. The entries live in item, which is a List despite
 * its singular name. name, status and type describe the list as a whole and are separate from the
 * same-named fields on each Item.
 */
public class ItemList extends Endpoint {

	protected List<Item> item;
	protected String name;
	protected String status;
	protected String type;

	/**
	 * Gets the value of the item property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the
	 * object. This is why there is not a <CODE>set</CODE> method for the item property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ItemList.Item }
	 * 
	 * 
	 */
	public List<Item> getItem() {
		// Created on first access, so getItem never returns null. There is no setter, so the list
		// is filled by changing the returned reference, and those changes are stored in this
		// object.
		if (item == null) {
			item = new ArrayList<Item>();
		}
		return this.item;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * One entry in an ItemList. Every field is an object type and starts null, including the
	 * Boolean flags and ts, so any field may be absent.
	 */
	public static class Item {

		/**
		 * These Boolean flags have three states: true, false and null when unset. Unboxing one in
		 * a condition, as in if (item.isEnabled()), throws NullPointerException when the flag was
		 * never set.
		 */
		protected Boolean awayEnabled;
		protected String detailTxt;
		protected String devId;
		protected Boolean doorbellCamera;
		protected Boolean enabled;
		protected Boolean homeEnabled;
		protected String hwType;
		protected String icon;
		/**
		 * index and sort are strings, not numbers. Ordering on them compares text, so "10" comes
		 * before "9".
		 */
		protected String index;
		protected String longTxt;
		protected String longUnitTxt;
		protected String name;
		protected String shortUnitTxt;
		protected String sort;
		protected String status;
		protected String statusTxt;
		protected String troubleTxt;
		/**
		 * ts is a boxed Long and may be null. Unboxing it to long without a check throws
		 * NullPointerException.
		 */
		protected Long ts;
		protected String type;
		/**
		 * value is kept as text whatever the item type. Any numeric reading must parse it and
		 * handle null and malformed input.
		 */
		protected String value;
		protected Boolean wholeHome;
		protected Boolean wholeHomeMeterCandidate;

		/**
		 * Gets the value of the detailTxt property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getDetailTxt() {
			return detailTxt;
		}

		/**
		 * Gets the value of the devId property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getDevId() {
			return devId;
		}

		/**
		 * Gets the value of the hwType property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getHwType() {
			return hwType;
		}

		/**
		 * Gets the value of the icon property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getIcon() {
			return icon;
		}

		/**
		 * Gets the value of the index property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getIndex() {
			return index;
		}

		/**
		 * Gets the value of the longTxt property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getLongTxt() {
			return longTxt;
		}

		/**
		 * Gets the value of the longUnitTxt property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getLongUnitTxt() {
			return longUnitTxt;
		}

		/**
		 * Gets the value of the name property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getName() {
			return name;
		}

		/**
		 * Gets the value of the shortUnitTxt property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getShortUnitTxt() {
			return shortUnitTxt;
		}

		/**
		 * Gets the value of the sort property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getSort() {
			return sort;
		}

		/**
		 * Gets the value of the status property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getStatus() {
			return status;
		}

		/**
		 * Gets the value of the statusTxt property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getStatusTxt() {
			return statusTxt;
		}

		/**
		 * Gets the value of the troubleTxt property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getTroubleTxt() {
			return troubleTxt;
		}

		/**
		 * Gets the value of the ts property.
		 * 
		 * @return possible object is {@link Long }
		 * 
		 */
		public Long getTs() {
			return ts;
		}

		/**
		 * Gets the value of the type property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getType() {
			return type;
		}

		/**
		 * Gets the value of the value property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Gets the value of the awayEnabled property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isAwayEnabled() {
			// The isX getters here return the Boolean wrapper, so the result may be null rather
			// than false.
			return awayEnabled;
		}

		/**
		 * Gets the value of the doorbellCamera property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isDoorbellCamera() {
			return doorbellCamera;
		}

		/**
		 * Gets the value of the enabled property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isEnabled() {
			return enabled;
		}

		/**
		 * Gets the value of the homeEnabled property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isHomeEnabled() {
			return homeEnabled;
		}

		/**
		 * Gets the value of the wholeHome property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isWholeHome() {
			return wholeHome;
		}

		/**
		 * Gets the value of the wholeHomeMeterCandidate property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isWholeHomeMeterCandidate() {
			return wholeHomeMeterCandidate;
		}

		/**
		 * Sets the value of the awayEnabled property.
		 * 
		 * @param value allowed object is {@link Boolean }
		 * 
		 */
		public void setAwayEnabled(Boolean value) {
			this.awayEnabled = value;
		}

		/**
		 * Sets the value of the detailTxt property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setDetailTxt(String value) {
			this.detailTxt = value;
		}

		/**
		 * Sets the value of the devId property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setDevId(String value) {
			this.devId = value;
		}

		/**
		 * Sets the value of the doorbellCamera property.
		 * 
		 * @param value allowed object is {@link Boolean }
		 * 
		 */
		public void setDoorbellCamera(Boolean value) {
			this.doorbellCamera = value;
		}

		/**
		 * Sets the value of the enabled property.
		 * 
		 * @param value allowed object is {@link Boolean }
		 * 
		 */
		public void setEnabled(Boolean value) {
			this.enabled = value;
		}

		/**
		 * Sets the value of the homeEnabled property.
		 * 
		 * @param value allowed object is {@link Boolean }
		 * 
		 */
		public void setHomeEnabled(Boolean value) {
			this.homeEnabled = value;
		}

		/**
		 * Sets the value of the hwType property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setHwType(String value) {
			this.hwType = value;
		}

		/**
		 * Sets the value of the icon property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setIcon(String value) {
			this.icon = value;
		}

		/**
		 * Sets the value of the index property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setIndex(String value) {
			this.index = value;
		}

		/**
		 * Sets the value of the longTxt property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setLongTxt(String value) {
			this.longTxt = value;
		}

		/**
		 * Sets the value of the longUnitTxt property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setLongUnitTxt(String value) {
			this.longUnitTxt = value;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Sets the value of the shortUnitTxt property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setShortUnitTxt(String value) {
			this.shortUnitTxt = value;
		}

		/**
		 * Sets the value of the sort property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setSort(String value) {
			this.sort = value;
		}

		/**
		 * Sets the value of the status property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setStatus(String value) {
			this.status = value;
		}

		/**
		 * Sets the value of the statusTxt property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setStatusTxt(String value) {
			this.statusTxt = value;
		}

		/**
		 * Sets the value of the troubleTxt property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setTroubleTxt(String value) {
			this.troubleTxt = value;
		}

		/**
		 * Sets the value of the ts property.
		 * 
		 * @param value allowed object is {@link Long }
		 * 
		 */
		public void setTs(Long value) {
			this.ts = value;
		}

		/**
		 * Sets the value of the type property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setType(String value) {
			this.type = value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * Sets the value of the wholeHome property.
		 * 
		 * @param value allowed object is {@link Boolean }
		 * 
		 */
		public void setWholeHome(Boolean value) {
			this.wholeHome = value;
		}

		/**
		 * Sets the value of the wholeHomeMeterCandidate property.
		 * 
		 * @param value allowed object is {@link Boolean }
		 * 
		 */
		public void setWholeHomeMeterCandidate(Boolean value) {
			this.wholeHomeMeterCandidate = value;
		}

	}

}
