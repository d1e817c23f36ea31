package com.normetro.http.header;

/**
 * A message header.
 */
public interface Header {
	String getName();
}
