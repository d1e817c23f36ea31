package com.normetro.rtsp.header;

import com.normetro.http.header.Header;

/**
 * Session: "id[;timeout=seconds]"; the timeout is 60 when not given.
 */
public interface SessionHeader extends Header {
	String getSessionId();

	int getTimeout();
}
