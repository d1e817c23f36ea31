/*
 * Adds nothing to RestfulResponse; the constructor passes its arguments straight through.
 */
package com.elnotra.rest.framework;

import javax.servlet.http.HttpServletResponse;

public class PureRestfulResponse extends RestfulResponse {

	public PureRestfulResponse(RestService restService, RestfulRequest request, HttpServletResponse response){
		super(restService, request, response);
	}
}
