/*
 * Holds a Content-Disposition value such as "attachment", together with parameters inherited from
 * ParametersEntityHeader.
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Disposition of a body part, e.g. "attachment;filename=a.txt".
 */
public class ContentDispositionEntityHeader extends ParametersEntityHeader {
	private String m_disposition;

	public ContentDispositionEntityHeader() {
		super("Content-Disposition");
	}

	public String getDisposition() {
		return m_disposition;
	}

	public void setDisposition(String disposition) {
		m_disposition = disposition;
	}

	/**
	 * Gives only the disposition token; ParametersEntityHeader appends any parameters after a ";".
	 */
	@Override
	protected String encodeValue() {
		return m_disposition;
	}
}
