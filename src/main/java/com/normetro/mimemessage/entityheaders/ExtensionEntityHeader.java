package com.normetro.mimemessage.entityheaders;

/**
 * An entity header kept as its raw value.
 */
public class ExtensionEntityHeader extends EntityHeader {
	private String m_value;

	public ExtensionEntityHeader(String name) {
		super(name);
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}

	@Override
	protected String encodeBody() {
		return m_value;
	}
}
