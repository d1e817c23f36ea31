/*
 * Runs requests in-process by calling RestService.service directly instead of going over HTTP.
 * Header arrays and the query string are turned into maps first. One sessionMap lives per client;
 * it is passed to every call and handed to clientClosed on close.
 */
package com.elnotra.rest.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocalRestClient extends RestClient {
	RestService restService;
	public final Map<String, Object> sessionMap = new HashMap<String, Object>();
	
	public LocalRestClient(String ctxPath, RestService restService) {
		this.restService = restService;
		this.setContextPath(ctxPath);
	}
	
	public LocalRestClient(Properties props, RestService restService) {
		this(props.getProperty("contextPath"), restService);
	}
	
	@Override
	public void close() throws Exception {
		restService.clientClosed(contextPath, sessionMap);
	}

	@Override
	protected Response invoke(String[][] headers, String method, boolean pub,
			String pathRem, String[][] params, String[][] extraHeaders, byte[] body,
			String contentType, String charEncoding) throws Exception {
		Map<String, Object> hdrs = new HashMap<String, Object>();
		Map<String,String> prms = new HashMap<String,String>();
		// extraHeaders are put after headers, so on a shared name the extra value wins; null
		// values are skipped.
		for(String[][] header: new String[][][] {headers, extraHeaders}) {
			if (header != null) {
				for(String[] hhdr: header) {
					if (hhdr[1] != null) {
						hdrs.put(hhdr[0], hhdr[1]);
					}
				}
			}
		}
		// Parses the query part of pathRem, e.g. "items?a=1&b=2" gives a=1 and b=2. Values are not
		// decoded, a pair without '=' throws, and a trailing '&' simply ends the loop.
		int idx = pathRem.indexOf('?');
		if (idx >= 0) {
			String allPrms = pathRem.substring(idx+1);
			int idx2 = allPrms.indexOf('&');
			while (idx2 >= 0 || !allPrms.isEmpty()) {
				if (idx2 < 0) {
					idx2 = allPrms.length();
				}
				String prm = allPrms.substring(0, idx2);
				allPrms = idx2 < allPrms.length() ? allPrms.substring(idx2+1) : "";
				int idx3 = prm.indexOf('=');
				if (idx3 == -1) {
					throw new IllegalArgumentException("Invalid path:" + pathRem);
				}
				prms.put(prm.substring(0, idx3), prm.substring(idx3+1));
				idx2 = allPrms.indexOf('&');
			}
		}
		// Explicit params are put last and override query values of the same name.
		if (params != null) {
			for(String[] prm: params) {
				if (prm[1] != null) {
					prms.put(prm[0], prm[1]);
				}
			}
		}
		// pathRem is passed on unchanged, query string included.
		return restService.service(contextPath, sessionMap, method, pathRem, prms, hdrs, body, contentType, charEncoding, true);
	}

}
