/*
 * Unchecked exception carrying an HTTP status code, with an optional response body, extra headers,
 * and an error key with its parameters. Every constructor funnels into the seven-argument one,
 * which stores all the fields.
 */
package com.elnotra.rest.framework;

public class HttpCodeException extends RuntimeException {
	int code;
	Object body;
	String[][] headers;
	String errorString;
	String[] errorParams;
	boolean createdInPerform;
	public HttpCodeException(int code, String msg) {
		// The (Throwable) cast selects the cause-only constructor; an untyped null would be
		// ambiguous among the overloads.
		this(code, msg, (Throwable)null);
	}
	public HttpCodeException(int code, String msg, Object body, Throwable cause, String errorString, String... errorParams) {
		this(code, msg, body, null, cause, errorString, errorParams);
	}
	public HttpCodeException(int code, String msg, Object body, String[][] headers, Throwable cause, String errorString, String... errorParams) {
		super(msg, cause);
		this.code = code;
		this.body = body;
		this.headers= headers;
		this.errorString = errorString;
		this.errorParams = errorParams;
	}
	public HttpCodeException(int code, String msg, Throwable cause) {
		// Casting null to String[] leaves errorParams null instead of making a one-element array
		// that holds null.
		this(code, msg, cause, null, (String[]) null);
	}
	public HttpCodeException(int code, String msg, Throwable cause, String errorString, String... errorParams) {
		this(code, msg, (Object)null, cause, errorString, errorParams);
	}
	public HttpCodeException(int code, Throwable cause, String errorString, String... errorParams) {
		this(code, null, (Object)null, cause, errorString, errorParams);
	}

	public Object getBody() {
		return body;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Builds "key;p1,p2": errorString "E" with params "a" and "b" gives "E;a,b". Without params
	 * the result is just "E", and it is null when no key was given.
	 */
	public String getErrorString() {
		if (errorString == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(errorString);
		if (errorParams != null && errorParams.length > 0) {
			sb.append(";");
			for(int i=0; i<errorParams.length; ++i) {
				sb.append(errorParams[i]);
				if (i < errorParams.length-1) {
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}

	public String[][] getHeaders() {
		return headers;
	}
	
	

}
