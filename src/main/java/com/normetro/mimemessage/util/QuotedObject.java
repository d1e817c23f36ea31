package com.normetro.mimemessage.util;

/**
 * Quoted parameter value of a MIME entity header; the same value as in HTTP header parameters.
 */
public class QuotedObject extends com.normetro.http.util.QuotedObject {
	public QuotedObject(String value) {
		super(value);
	}
}
