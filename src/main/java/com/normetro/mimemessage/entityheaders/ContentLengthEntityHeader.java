/*
 * Holds a Content-Length value as an int.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Length of a body part.
 */
public class ContentLengthEntityHeader extends EntityHeader {
	/**
	 * Defaults to 0 until set, so an unset header encodes as "Content-Length: 0".
	 */
	private int m_length;

	public ContentLengthEntityHeader() {
		super("Content-Length");
	}

	public int getContentLength() {
		return m_length;
	}

	public void setContentLength(int length) {
		m_length = length;
	}

	@Override
	protected String encodeBody() {
		return Integer.toString(m_length);
	}
}
