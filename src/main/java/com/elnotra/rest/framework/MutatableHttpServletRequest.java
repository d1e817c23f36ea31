/*
 * Wraps a servlet request so the HTTP method can be tunneled, and so parameters whose names start
 * with "x-" act as headers. The method can come from an X:method or X-method parameter or from an
 * X-HTTP-Override-Method header. init computes everything lazily on the first call to any
 * overridden accessor; later calls are served from the wrapper's own maps.
 */
package com.elnotra.rest.framework;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

class MutatableHttpServletRequest extends HttpServletRequestWrapper {

	private String actualMethod;
	private HashMap headers = new HashMap(7);
	private Hashtable<String, String> parameters = new Hashtable<String, String>();

	public MutatableHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	private void init() {
		if (actualMethod != null) return;  // already set

		HttpServletRequest request = (HttpServletRequest) getRequest();
		String tunneledMethod;
		// Precedence is X:method, then X-method, then the override header, then the real method.
		// Tunneled values are upper-cased, e.g. "delete" becomes "DELETE".
		if (request.getParameter("X:method") != null) {
			tunneledMethod = request.getParameter("X:method");
			actualMethod = tunneledMethod.toUpperCase();
		} else if (request.getParameter("X-method") != null) {
			tunneledMethod = request.getParameter("X-method");
			actualMethod = tunneledMethod.toUpperCase();
		} else if (request.getHeader("X-HTTP-Override-Method") != null) {
			tunneledMethod = request.getHeader("X-HTTP-Override-Method");
			actualMethod = tunneledMethod.toUpperCase();
		} else {
			actualMethod = request.getMethod();
		}

		Enumeration enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			String lowerCaseName = name.toLowerCase();
			// Parameters starting with "x:" are dropped entirely, and "x-" ones become headers
			// under their lower-cased name. Only the rest stay visible as parameters.
			if (lowerCaseName.startsWith("x-") || lowerCaseName.startsWith("x:")) {
				// copy tunneled "x-" parameters into the header map
				if (lowerCaseName.startsWith("x-")) {
					headers.put(lowerCaseName, request.getParameter(name));
				}
			} else {
				parameters.put(name, request.getParameter(name));
			}
		}
		// Real headers are stored after tunneled ones, so a real header overrides an "x-"
		// parameter with the same lower-cased name.
		enumeration = request.getHeaderNames();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			String lowerCaseName = name.toLowerCase();
			headers.put(lowerCaseName, request.getHeader(name));
		}
	}

	@Override
	public String getHeader(String name) {
		init();
		HttpServletRequest request = (HttpServletRequest) getRequest();
		// The name is lower-cased for the lookup, so header names match case-insensitively.
		String header = (String)headers.get(name.toLowerCase());
		if (header == null) {
			header = request.getHeader(name);
		}
		if (header == null && (name.equalsIgnoreCase("X-login") || name.equalsIgnoreCase("X-password") || name.equalsIgnoreCase("X-token") || name.equalsIgnoreCase("X-format"))) {
			header = request.getParameter(name);
		}
		return header;
	}

	@Override
	public String getMethod() {
		init();
		return actualMethod;
	}

	@Override
	public String getParameter(String name) {
		init();
		return parameters.get(name);
	}

	@Override
	public Map getParameterMap() {
		init();
		// Only the first value of each parameter was captured, so every array has exactly one
		// element.
		Map<String, String[]> map = new HashMap<String, String[]>();
		for (Map.Entry<String, String> e : parameters.entrySet())
			map.put(e.getKey(), new String[] { e.getValue() });
		return map;
	}

	@Override
	public Enumeration getParameterNames() {
		init();
		// Enumeration is a read-only thing
		return parameters.keys();
	}
}
