package com.elnotra.data;

import java.util.ArrayList;

/**
 * A list of Entry items, with an instance name and a media type stored beside it.
 */
public class Entries extends Endpoint {

	protected int count;
	/**
	 * Created lazily by getEntry(), so it is never null when read. count is separate from its
	 * size.
	 */
	protected java.util.List<Entry> entry;
	protected String instance;
	/**
	 * Free text; no media type format is checked.
	 */
	protected String mediaType;

	/**
	 * Gets the value of the count property.
	 * 
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Gets the value of the entry property.
	 */
	public java.util.List<Entry> getEntry() {
		if (entry == null) {
			entry = new ArrayList<Entry>();
		}
		return this.entry;
	}

	/**
	 * Gets the value of the instance property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * Gets the value of the mediaType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMediaType() {
		return mediaType;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 */
	public void setCount(int value) {
		this.count = value;
	}

	/**
	 * Sets the value of the instance property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInstance(String value) {
		this.instance = value;
	}

	/**
	 * Sets the value of the mediaType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMediaType(String value) {
		this.mediaType = value;
	}

}
