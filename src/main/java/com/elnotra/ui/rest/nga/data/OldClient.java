package com.elnotra.ui.rest.nga.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * An Endpoint holding ItemList entries and a timestamp.
 */
public class OldClient extends Endpoint {

	protected List<ItemList> list;
	/**
	 * ts is a boxed Long and may be null.
	 */
	protected Long ts;

	/**
	 * Gets the value of the list property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the
	 * object. This is why there is not a <CODE>set</CODE> method for the list property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getList().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ItemList }
	 * 
	 * 
	 */
	public List<ItemList> getList() {
		// Lazy creation means getList never returns null. There is no setter, so the list is
		// filled through the returned reference.
		if (list == null) {
			list = new ArrayList<ItemList>();
		}
		return this.list;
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
	 * Sets the value of the ts property.
	 * 
	 * @param value allowed object is {@link Long }
	 * 
	 */
	public void setTs(Long value) {
		this.ts = value;
	}

}
