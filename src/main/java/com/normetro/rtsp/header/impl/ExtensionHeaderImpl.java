package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ExtensionHeader;

/**
 * An RTSP header kept as its raw value; headers of one name are grouped in an
 * {@link ExtensionHeaderList}.
 */
public class ExtensionHeaderImpl extends com.normetro.http.header.impl.ExtensionHeaderImpl implements ExtensionHeader {
	public ExtensionHeaderImpl(String name) {
		super(name);
	}

	public ExtensionHeaderImpl(String name, String value) {
		super(name);
		m_value = value;
	}
}
