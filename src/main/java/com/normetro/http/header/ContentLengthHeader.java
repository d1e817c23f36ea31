package com.normetro.http.header;

/**
 * The Content-Length header: the body size in bytes.
 */
public interface ContentLengthHeader extends Header {
	int getContentLength();

	void setContentLength(int contentLength) throws IllegalArgumentException;
}
