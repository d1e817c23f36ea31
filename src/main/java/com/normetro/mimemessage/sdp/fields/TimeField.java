/*
 * Builds the body of an SDP timing line ("t=") as the start time and the stop time separated by a
 * space, or returns raw text given to the constructor.
 */
package com.normetro.mimemessage.sdp.fields;

public class TimeField extends SDPField {
	public static final String NAME = "t";

	private int m_startTime;
	private int m_stopTime;
	private String m_field;

	public TimeField() {
		super(NAME);
	}

	public TimeField(String field) {
		super(NAME);
		m_field = field;
	}

	@Override
	protected String encodeBody() {
		if (m_field != null) {
			return m_field;
		}

		// Built once and kept in m_field, so setters called after the first encode no longer
		// change the output; with no setters called the body is "0 0".
		m_field = Integer.toString(m_startTime) + " "
				+ Integer.toString(m_stopTime);
		return m_field;
	}

	public int getStartTime() {
		return m_startTime;
	}

	public int getStopTime() {
		return m_stopTime;
	}

	public void setStartTime(int startTime) throws IllegalArgumentException {
		if (startTime < 0) {
			throw new IllegalArgumentException(
					"TimeField::setStartTime: negative start time: "
							+ String.valueOf(startTime));
		}

		m_startTime = startTime;
	}

	public void setStopTime(int stopTime) throws IllegalArgumentException {
		if (stopTime < 0) {
			throw new IllegalArgumentException(
					"TimeField::setStopTime: negative stop time: "
							+ String.valueOf(stopTime));
		}

		m_stopTime = stopTime;
	}
}
