/*
 * Access gate contract: a named check, enabled per service, that resolves a request's user from
 * its credentials and then allows or denies access.
 */
package com.elnotra.rest.framework;

import javax.servlet.http.Cookie;

public interface GateIf {

	boolean allowed(RestUser user, RestfulRequest request, String userId) throws Exception;

	RestUser getRequestUser(String login, String password, String token, long crTime, String loginFormat, Cookie[] cookies, RestfulRequest request, RequestPath requestPath) throws Exception;
	
	String getName();
	
	boolean isEnabled(RestService service);
	
}
