/*
 * Holds the token of a Content-Transfer-Encoding header.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Transfer-Encoding of a body part, e.g. "base64".
 */
public class ContentTransferEncodingEntityHeader extends EntityHeader {
	private String m_encoding;

	public ContentTransferEncodingEntityHeader() {
		super("Content-Transfer-Encoding");
	}

	public String getEncoding() {
		return m_encoding;
	}

	public void setEncoding(String encoding) {
		m_encoding = encoding;
	}

	/**
	 * Returned as set; a null encoding prints as "null".
	 */
	@Override
	protected String encodeBody() {
		return m_encoding;
	}
}
