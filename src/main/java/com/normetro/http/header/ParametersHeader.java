/*
 * Declares access to a header's named parameters: lookup as a string or an object, presence tests,
 * iteration over names, removal, and setting, which may raise ParseException.
 */
package com.normetro.http.header;

import java.text.ParseException;
import java.util.Iterator;

/**
 * A header with ";"-separated name=value parameters.
 */
public interface ParametersHeader extends Header {
	String getParameter(String name);

	Iterator<String> getParameterNames();

	Object getParameterValue(String name);

	boolean hasParameter(String name);

	boolean hasParameters();

	void removeParameter(String name);

	void setParameter(String name, String value) throws ParseException;
}
