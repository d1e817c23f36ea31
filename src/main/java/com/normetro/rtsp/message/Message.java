package com.normetro.rtsp.message;

import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.rtsp.header.impl.ExtensionHeaderImpl;
import com.normetro.rtsp.header.impl.ExtensionHeaderList;

/**
 * Common base of RTSP messages: the HTTP message model, with RTSP extension headers grouped by
 * name in an {@link ExtensionHeaderList}.
 */
public abstract class Message extends com.normetro.http.message.Message {
	public static final String RTSP_VERSION = "RTSP/1.0";

	@Override
	public void attachHeader(HTTPHeader header, boolean replaceflag, boolean top) {
		if (header instanceof ExtensionHeaderImpl) {
			ExtensionHeaderList list = new ExtensionHeaderList();
			list.setHeaderName(header.getName());
			list.add(header);
			header = list;
		}
		super.attachHeader(header, replaceflag, top);
	}

	@Override
	public void addHeader(String name, String value) {
		if (name == null || value == null)
			throw new NullPointerException("Message.addHeader: null header or value");
		attachHeader(new ExtensionHeaderImpl(name, value.trim()), false, false);
	}
}
