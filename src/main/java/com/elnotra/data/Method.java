package com.elnotra.data;

/**
 * <p>Method types supported from the API
 */
public enum Method {

	/**
	 * GET method
	 */
    GET,

	/**
	 * DELETE method
     */
    DELETE,

	/**
	 * POST method
     */
    POST,

	/**
	 * PUT method
     */
    PUT;

    /**
     * Uses Enum.valueOf, so the match is exact and case-sensitive. An unknown name throws
     * IllegalArgumentException.
     */
    public static Method fromValue(String value) {
        return Method.valueOf(value);
    }

    public final String value() {
        return name();
    }

}
