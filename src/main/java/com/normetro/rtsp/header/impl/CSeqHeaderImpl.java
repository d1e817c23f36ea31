package com.normetro.rtsp.header.impl;

import com.normetro.http.header.impl.HTTPHeader;

/**
 * CSeq: the sequence number that pairs a reply with its request.
 */
public class CSeqHeaderImpl extends HTTPHeader {
	public static final String NAME = "CSeq";
	private int m_sequence;

	public CSeqHeaderImpl(int sequence) {
		super(NAME);
		m_sequence = sequence;
	}

	public int getSequenceNumber() {
		return m_sequence;
	}

	@Override
	public String encodeBody() {
		return Integer.toString(m_sequence);
	}
}
