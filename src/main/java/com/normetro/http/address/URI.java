package com.normetro.http.address;

/**
 * A URI as written in a request line or a header parameter.
 */
public interface URI {
	String encode();

	String getScheme();

	boolean isHttpURL();
}
