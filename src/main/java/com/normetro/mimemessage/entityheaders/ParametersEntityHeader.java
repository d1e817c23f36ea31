/*
 * Adds a parameter list to an entity header and writes the subclass's bare value followed by the
 * parameters.
 */
package com.normetro.mimemessage.entityheaders;

import com.normetro.mimemessage.util.NameValueList;

/**
 * An entity header whose value is followed by ";name=value" parameters.
 */
public abstract class ParametersEntityHeader extends EntityHeader {
	private NameValueList m_parameters = new NameValueList("entityParams", ";");

	protected ParametersEntityHeader(String name) {
		super(name);
	}

	public NameValueList getParameters() {
		return m_parameters;
	}

	/**
	 * Swaps in a new empty list, so a list obtained earlier from getParameters no longer affects
	 * this header.
	 */
	public void removeParameters() {
		m_parameters = new NameValueList("entityParams", ";");
	}

	/** The value without parameters. */
	protected abstract String encodeValue();

	/**
	 * "multipart/mixed" with boundary=b gives "multipart/mixed;boundary=b"; with no parameters no
	 * ";" is added.
	 */
	@Override
	protected String encodeBody() {
		return m_parameters.isEmpty() ? encodeValue() : encodeValue() + ";" + m_parameters.encode();
	}
}
