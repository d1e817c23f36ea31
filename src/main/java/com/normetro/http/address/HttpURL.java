/*
 * Declares the operations on an http or https URL: reading and setting scheme, host, port, path
 * and the secure flag. The setters that parse their input declare ParseException.
 */
package com.normetro.http.address;

import java.text.ParseException;

/**
 * An http or https URL: scheme, host[:port] and path.
 */
public interface HttpURL extends URI {
	String getHost();

	HostPort getHostPort();

	String getPath();

	int getPort();

	boolean isSecure();

	void removePort();

	void setHost(String host) throws ParseException;

	void setHostPort(HostPort hostPort) throws ParseException;

	void setPath(String path);

	void setPort(int port);

	void setScheme(String scheme) throws ParseException;

	void setSecure(boolean secure);
}
