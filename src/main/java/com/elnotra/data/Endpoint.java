package com.elnotra.data;

import java.util.ArrayList;

/**
 * Base for most data classes, holding the link, function and audit fields common to each. All
 * fields are reference types, so each starts null.
 */
public class Endpoint {

	/**
	 * The timestamps are boxed Longs: null means not recorded, and unboxing without a check throws
	 * NullPointerException. No unit is fixed here.
	 */
	protected Long createdAt;
	protected String createdBy;
	/**
	 * The list and its Functions wrapper are separate fields; filling one never fills the other.
	 */
	protected java.util.List<Function> function;
	protected Functions functions;
	protected String href;
	/**
	 * Boxed flag read through isEmbed(), which returns null when unset.
	 */
	protected Boolean embed;
	/**
	 * Same split as function: getLink() never returns null, but getLinks() does until setLinks is
	 * called.
	 */
	protected java.util.List<Link> link;
	protected Links links;
	protected Long modifiedAt;
	protected String modifiedBy;

	/**
	 * Gets the value of the createdAt property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Gets the value of the createdBy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * Gets the value of the function property.
	 */
	public java.util.List<Function> getFunction() {
		// Created on first read. There is no setter, so callers change the list in place.
		if (function == null) {
			function = new ArrayList<Function>();
		}
		return this.function;
	}

	/**
	 * Gets the value of the functions property.
	 * 
	 * @return possible object is {@link Functions }
	 * 
	 */
	public Functions getFunctions() {
		return functions;
	}

	/**
	 * Gets the value of the href property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Gets the value of the link property.
	 */
	public java.util.List<Link> getLink() {
		if (link == null) {
			link = new ArrayList<Link>();
		}
		return this.link;
	}

	/**
	 * Gets the value of the links property.
	 * 
	 * @return possible object is {@link Links }
	 * 
	 */
	public Links getLinks() {
		return links;
	}

	/**
	 * Gets the value of the modifiedAt property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getModifiedAt() {
		return modifiedAt;
	}

	/**
	 * Gets the value of the modifiedBy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * Gets the value of the embed property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isEmbed() {
		return embed;
	}

	/**
	 * Sets the value of the createdAt property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setCreatedAt(Long value) {
		this.createdAt = value;
	}

	/**
	 * Sets the value of the createdBy property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCreatedBy(String value) {
		this.createdBy = value;
	}

	/**
	 * Sets the value of the embed property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setEmbed(Boolean value) {
		this.embed = value;
	}

	/**
	 * Sets the value of the functions property.
	 * 
	 * @param value
	 *            allowed object is {@link Functions }
	 * 
	 */
	public void setFunctions(Functions value) {
		this.functions = value;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHref(String value) {
		this.href = value;
	}

	/**
	 * Sets the value of the links property.
	 * 
	 * @param value
	 *            allowed object is {@link Links }
	 * 
	 */
	public void setLinks(Links value) {
		this.links = value;
	}

	/**
	 * Sets the value of the modifiedAt property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setModifiedAt(Long value) {
		this.modifiedAt = value;
	}

	/**
	 * Sets the value of the modifiedBy property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModifiedBy(String value) {
		this.modifiedBy = value;
	}

}
