/*
 * Holds the identifier of a Content-ID header.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-ID of a body part, e.g. "&lt;part1@host&gt;".
 */
public class ContentIDEntityHeader extends EntityHeader {
	private String m_id;

	public ContentIDEntityHeader() {
		super("Content-ID");
	}

	public String getID() {
		return m_id;
	}

	public void setID(String id) {
		m_id = id;
	}

	/**
	 * Returned as set, so any angle brackets must be part of the stored ID.
	 */
	@Override
	protected String encodeBody() {
		return m_id;
	}
}
