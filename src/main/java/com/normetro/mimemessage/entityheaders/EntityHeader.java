package com.normetro.mimemessage.entityheaders;

/**
 * A MIME entity header of a body part, encoded as "Name: body\r\n".
 */
public abstract class EntityHeader {
	protected String m_name;

	protected EntityHeader(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	protected abstract String encodeBody();

	public String encode() {
		return m_name + ": " + encodeBody() + "\r\n";
	}

	@Override
	public String toString() {
		return encode();
	}
}
