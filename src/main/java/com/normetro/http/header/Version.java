package com.normetro.http.header;

/**
 * Protocol version of a request or status line, "HTTP/1.1" unless set.
 */
public abstract class Version {
	protected String m_httpVersion = "HTTP/1.1";

	public String getHTTPVersion() {
		return m_httpVersion;
	}

	public void setHTTPVersion(String version) {
		m_httpVersion = version;
	}
}
