package com.normetro.mimemessage.util;

/**
 * Parameter list of a MIME entity header; the same list as the HTTP header parameters.
 */
public class NameValueList extends com.normetro.http.util.NameValueList {
	public NameValueList(String listName, String separator) {
		super(listName, separator);
	}
}
