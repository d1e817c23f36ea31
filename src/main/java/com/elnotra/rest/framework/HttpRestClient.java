/*
 * Sends each request over a fresh HttpURLConnection to a URL built from the service URL, the
 * context path and the query. The outcome is copied into a RestClient.Response: the status, the
 * first value of each header, the content type with its charset split off, and the body from the
 * normal or the error stream. Failures are logged rather than thrown, and the status becomes -1
 * when none was read. Connect and read timeouts default to 5 seconds and 5 minutes.
 */
package com.elnotra.rest.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class HttpRestClient extends RestClient {
	private static final Log log = RestClient.getLog(HttpRestClient.class);
	URL restServiceUrl;
	Integer connectTimeout = 5000; 
	Integer readTimeout = 5*60*1000;
	
	public HttpRestClient(String serviceUrl) {
		this(serviceUrl, -1, -1);
	}
	
	/**
	 * Negative timeouts keep the defaults, which is how the one-argument constructor gets them; a
	 * malformed URL is rethrown as an unchecked exception.
	 */
	public HttpRestClient(String serviceUrl, int connectTimeout, int readTimeout) {
		try {
			restServiceUrl = new URL(serviceUrl);
			String contextPath = restServiceUrl.getPath();
			// The URL's path becomes the context path, e.g. a service URL ending in /svc gives
			// "/svc".
			setContextPath(contextPath);
			if (connectTimeout >= 0) {
				this.connectTimeout = connectTimeout;
			}
			if (readTimeout >= 0) {
				this.readTimeout = readTimeout;
			}
		}
		catch (Exception x) {
			throw new RuntimeException(x);
		}
	}
	
	public HttpRestClient(Properties props) {
		this(props.getProperty("uri"));
	}

	@Override
	public void close() throws Exception {
	}


	@Override
	protected RestClient.Response invoke(String[][] headers, String method, boolean pub,
			String pathRem, String[][] params, String[][] extraHeaders, byte[] body,
			String contentType, String charEncoding) throws Exception	{
		RestClient.Response result = new Response();
		StringBuilder nvpParams = new StringBuilder();
		if (params != null) {
			for(String[] nvp: params) {
				if (nvp[1] != null) {
					// Only the first kept pair starts with "?", and only if pathRem has no query
					// yet. Null values are dropped, names are sent as they are and values are
					// URL-encoded, e.g. pathRem "items" with q="a b" and n=null gives
					// "items?q=a+b".
					nvpParams.append((nvpParams.length() == 0 && pathRem.indexOf('?') == -1) ? "?":"&").append(nvp[0]).append("=");
					nvpParams.append(URLEncoder.encode(nvp[1], "UTF-8"));
				}
			}
		}
		URL url = new URL(restServiceUrl, contextPath + pathRem + nvpParams.toString());
		HttpURLConnection cnx = null;
		try {
			boolean success = true;
			cnx = (HttpURLConnection)url.openConnection();
			if (connectTimeout >= 0) {
				cnx.setConnectTimeout(connectTimeout);
			}
			if (readTimeout >= 0) {
				cnx.setReadTimeout(readTimeout);
			}
			cnx.setRequestMethod(method);
			if (body != null) {
				cnx.setDoOutput(true);
			}
			// Both header sets are added, base headers first; addRequestProperty appends, so a
			// name present in both sets is sent with both values.
			for(String[][] hdrs: new String[][][] {headers, extraHeaders}) {
				if (hdrs != null) {
					for(String[] nvp: hdrs) {
						if (nvp[1] != null) {
							cnx.addRequestProperty(nvp[0], nvp[1]);
						}
					}
				}
			}
			if (body != null) {
				if (contentType != null) {
					// Content-Type is set only when a body is sent, e.g. "application/json" with
					// "UTF-8" gives "application/json; charset=UTF-8".
					cnx.addRequestProperty("Content-Type", contentType + (charEncoding != null ? ("; charset=" + charEncoding):""));
				}
				OutputStream os = cnx.getOutputStream();
				os.write(body);
				os.close();
			}
			cnx.connect();
			// check result
			try {
				result.status = cnx.getResponseCode();
			}
			catch (IOException x) {
				log.error(x, x);
				// This one I/O error message is mapped to 401, and reading headers and body is
				// skipped; any other error goes on to the outer catch.
				if ("Received authentication challenge is null".equals(x.getMessage())) {
					result.status = 401;
					success = false;
				}
				else {
					throw x;
				}
			}
			if (success) {
				result.errorMessage = cnx.getResponseMessage();
				result.headers = new HashMap<String,Object>();
				for(Iterator<Map.Entry<String,List<String>>> itor = cnx.getHeaderFields().entrySet().iterator(); itor.hasNext();) {
					Map.Entry<String, List<String>> en = itor.next();
					if (en.getKey() != null) {
						// Only the first value of each header is kept; the null key, which
						// HttpURLConnection uses for the status line, is skipped.
						result.headers.put(en.getKey(), (en.getValue().isEmpty() ? "":en.getValue().get(0)));
					}
				}
				result.contentType = cnx.getContentType();
				// Only text, xml or json types have their charset split off, e.g. "text/xml;
				// charset=UTF-8" becomes contentType "text/xml" and characterEncoding "UTF-8".
				if (result.contentType != null && (result.contentType.matches("(^text/.*)|(.*xml.*)|(.*json.*)"))) {
					int indexOfCharEncoding = result.contentType.indexOf(';');
					if (indexOfCharEncoding >= 0) {
						String temp = result.contentType.substring(indexOfCharEncoding + 1).trim();
						if(temp.startsWith("charset=")) {
							result.contentType = result.contentType.substring(0, indexOfCharEncoding).trim();
							result.characterEncoding= temp.substring(8); // "charset=".length
						}
					}
				}
				int n;
				try {
					try {
						InputStream is = cnx.getInputStream();
						if (is != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] data = new byte[1024];
							while ((n = is.read(data)) > 0) {
								baos.write(data, 0, n);
							}
							result.data = baos.toByteArray();
						}
					}
					catch (Exception ignore) {
						// getInputStream throws for error statuses, so the body is read from the
						// error stream instead.
						InputStream is = cnx.getErrorStream();
						if (is != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] data = new byte[1024];
							while ((n = is.read(data)) > 0) {
								baos.write(data, 0, n);
							}
							result.data = baos.toByteArray();
						}
					}
				}
				catch (Exception x2) {
					if (result.status > 0) {
						// fall through with good result.status
					}
					else {
						log.trace("Exception in getInputStream & getErrorStream", x2);
					}
				}
			}
		}
		catch (Exception x) {
			log.error("General exception in HttpURLConnection", x);
			// A status that was already read is kept; -1 marks that none was obtained, such as
			// when the connection failed.
			if (result.status == 0) {
				result.status = -1; // could not connect, etc
			}
		}
		finally {
			if (cnx != null) {
				// The connection is disconnected on every path, failures included.
				cnx.disconnect();
			}
		}
		return result;
	}


}
