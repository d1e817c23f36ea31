/*
 * Contract for one routed resource: it is bound to an HTTP method and an action path, carries
 * gates checked before invoke, and can describe itself.
 */
package com.elnotra.rest.framework;

import java.util.List;
import java.util.Map;

public interface ResourceIf {

	void addGates(RestService service, String gates);
	
	void describe(RestfulRequest request, RestfulResponse response, Map prms) throws Exception;
	
	List<GateIf> getGates();
	
	String getMethod();
	
	String getAction();

	void invoke(RestUser requestUser, RestfulRequest request, RestfulResponse response) throws Exception;

	boolean passesGates(RestUser requestUser, RestfulRequest request) throws Exception;

	void setLocation(String method, String action);
	
}
