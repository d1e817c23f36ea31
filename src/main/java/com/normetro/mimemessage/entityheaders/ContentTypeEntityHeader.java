/*
 * Holds the type and subtype of a Content-Type header; parameters such as boundary come from
 * ParametersEntityHeader. MIMEMessage reads all three when it splits a part.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Type of a body part: "type/subType" and parameters such as boundary.
 */
public class ContentTypeEntityHeader extends ParametersEntityHeader {
	private String m_type;
	private String m_subType;

	public ContentTypeEntityHeader() {
		super("Content-Type");
	}

	public String getContentType() {
		return m_type;
	}

	public String getContentSubType() {
		return m_subType;
	}

	public void setContentType(String type) {
		m_type = type;
	}

	public void setContentSubType(String subType) {
		m_subType = subType;
	}

	/**
	 * Joined with "/"; if either half is unset it prints as "null".
	 */
	@Override
	protected String encodeValue() {
		return m_type + "/" + m_subType;
	}
}
