package com.normetro.http;

/**
 * Package prefixes used to locate classes by name.
 */
public interface PackageNames
{
	/** The package prefix of HTTP headers. */
	String  HTTP_HEADERS_PACKAGE =	"com.normetro.http.header.impl";
}
