/*
 * Holds the free-text value of a Content-Description header.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Description of a body part: free text.
 */
public class ContentDescriptionEntityHeader extends EntityHeader {
	private String m_description;

	public ContentDescriptionEntityHeader() {
		super("Content-Description");
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	/**
	 * A null description reaches EntityHeader.encode and is printed as "null".
	 */
	@Override
	protected String encodeBody() {
		return m_description;
	}
}
