package com.normetro.rtsp.header.impl;

/**
 * The RTSP extension headers of one name in a message.
 */
public class ExtensionHeaderList extends com.normetro.http.header.impl.ExtensionHeaderList {
	public ExtensionHeaderList() {
	}
}
