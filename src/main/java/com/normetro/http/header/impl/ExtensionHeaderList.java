package com.normetro.http.header.impl;

/**
 * The extension headers of one name in a message.
 */
public class ExtensionHeaderList extends HTTPHeaderList {
	public ExtensionHeaderList() {
	}
}
