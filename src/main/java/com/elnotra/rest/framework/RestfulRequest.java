/*
 * Wraps one servlet request for the REST framework, pairing it with the service, the parsed
 * request path and the session fetched at construction. The request body and its metadata are
 * captured as a single Content stored under the empty key, so getContent with a null or empty name
 * returns it. Content reads its stream lazily: the first call for bytes or text buffers the whole
 * body, closes the stream and drops it. After that, write replays the buffered bytes into a
 * RestfulResponse, together with the type, encoding, length, Last-Modified and ETag headers.
 */
package com.elnotra.rest.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

public class RestfulRequest {
	public static class Content {
		byte[] data;
		String name;
		InputStream inputStream;
		/**
		 * -1 means unknown; write sets Content-Length only when this is zero or more.
		 */
		int contentLength;
		String contentType;
		String characterEncoding;
		/**
		 * -1 means unknown, which makes write skip the Last-Modified header.
		 */
		long lastModified;
		String eTag;
		
		public Content(String name, InputStream is) {
			// Unknown length and last-modified are marked with -1 and absent text metadata with
			// null, the same sentinels write checks.
			this(name, is, -1, null, null, -1, null);
		}

		public Content(String name, InputStream is, int contentLength, String contentType, String characterEncoding, long lastModified, String eTag) {
			this.name = name;
			this.inputStream = is;
			this.contentLength = contentLength;
			this.contentType = contentType;
			this.characterEncoding = characterEncoding;
			this.lastModified = lastModified;
			this.eTag = eTag;
		}
		
		private void download() {
			try {
				if (inputStream != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int read;
					// Copies 1024-byte chunks until read returns zero or -1.
					while ((read = inputStream.read(buffer)) > 0)
						baos.write(buffer, 0, read);
					data = baos.toByteArray();
					inputStream.close();
					// Nulling the stream makes later calls return at once, so the body is read a
					// single time, and getInputStream returns null afterwards.
					inputStream = null;
				}
			} catch (Exception e) {
				// Read or close failures reach callers of the getters as unchecked exceptions.
				throw new RuntimeException(e);
			}
		}
		
		public String getCharacterEncoding() {
			return characterEncoding;
		}
		
		public byte[] getContentAsByteArray() {
			download();
			return data;
		}
		
		public String getContentAsString() {
			download();
			try {
				// Null only when there was no stream to download.
				if (data == null)
					return null;
				return new String(data, characterEncoding == null ? "UTF-8" : characterEncoding);
			} catch (Exception e) {
				// An unsupported encoding name yields null rather than an exception.
				return null;
			}
		}
		
		public int getContentLength() {
			return contentLength;
		}
		
		public String getContentType() {
			return contentType;
		}
		
		public String getETag() {
			return eTag;
		}
		
		public InputStream getInputStream() {
			return inputStream;
		}
		
		public long getLastModified() {
			return lastModified;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Copies from the live stream, or from data once download() has run and inputStream is
		 * null.
		 */
		public void write(RestfulResponse rr) throws Exception {
			if (contentType != null)
				rr.setContentType(contentType);
			if (characterEncoding != null)
				rr.setCharacterEncoding(characterEncoding);
			if (contentLength >= 0)
				rr.setContentLength(contentLength);
			// -1 is also what getDateHeader returns when the request had no Last-Modified header,
			// so an absent header is not copied.
			if (lastModified != -1)
				rr.setDateHeader("Last-Modified", lastModified);
			if (eTag != null)
				rr.setHeader("ETag", eTag);
			byte[] buffer = new byte[1024];
			OutputStream os = rr.getOutputStream();

			if (inputStream == null) {
				if (data != null)
					os.write(data);
				return;
			}
			int read;
			while ((read = inputStream.read(buffer)) > 0)
				os.write(buffer, 0, read);
			inputStream.close();
		}
	}
	static private final Log log = RestClient.getLog(RestfulRequest.class);
	Map<String, String> parameterMap;
	RestService restService;
	HttpServletRequest request;
	RequestPath requestPath;
	HttpSession session;
	Map<String, Content> contentMap;

	public RestfulRequest(RestService restService, HttpServletRequest request, RequestPath requestPath) {
		this.restService = restService;
		this.request = request;
		this.requestPath = requestPath;
		// getSession() with no argument creates a session when none exists, so every wrapped
		// request has one.
		session = request.getSession();
		try {
			contentMap = new HashMap<String, Content>();
			// The ETag slot is filled from If-None-Match, and lastModified from the request's
			// Last-Modified header; getDateHeader and getContentLength return -1 when these are
			// absent, matching Content's sentinels.
			contentMap.put("", new Content(null, request.getInputStream(), request.getContentLength(), request.getContentType(), request.getCharacterEncoding(), request.getDateHeader("Last-Modified"), request.getHeader("If-None-Match")));
		} catch (Exception e) {
			log.error("Error in parsing multipart request", e);
			// Any failure while capturing the body or its metadata becomes a 400 response.
			throw new HttpCodeException(400, "Request processing error");
		}
	}

	/**
	 * Joins the remaining request parameters as name=value pairs, e.g. a=1 and b="x y" with "b"
	 * excluded gives "a=1", or with nothing excluded "a=1&b=x+y".
	 */
	public String assembleQueryString(String ... exclude) throws Exception {
		StringBuilder sb = new StringBuilder();
		List<String> excludeList = Arrays.asList(exclude);
		Enumeration<String> enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			String parameter = enumeration.nextElement();
			if (!excludeList.contains(parameter)) {
				if (sb.length() > 0)
					sb.append("&");
				// Names are appended as they are; only values are URL-encoded, and only the first
				// value of a repeated parameter is used.
				sb.append(parameter).append("=").append(URLEncoder.encode(request.getParameter(parameter), "UTF-8"));
			}
		}
		return sb.toString();
	}

	public String getCharacterEncoding() {
		return request.getCharacterEncoding();
	}

	public Content getContent(String name) {
		if (name == null || name.length() == 0) {
			// With a blank name the sole content is returned, and null when there are zero or
			// several entries.
			if (contentMap.size() != 1)
				return null;
			return contentMap.values().iterator().next();
		}
		return contentMap.get(name);
	}

	public String getContentType() {
		return request.getContentType();
	}
	
	public String getContextPath() {
		// Concatenates both parts, e.g. "/app" and "/api" give "/app/api"; RestfulResponse builds
		// subordinate links from this.
		return request.getContextPath() + request.getServletPath();
	}

	public String getHeader(String name) {
		return request.getHeader(name);
	}

	public Locale getLocale() {
		return request.getLocale();
	}

	public String getMethod() {
		return request.getMethod();
	}

	public String getParameter(String name) {
		String value = request.getParameter(name);
		// Servlet parameters win; parameterMap is consulted only for names the request lacks, and
		// only when the map is set.
		return (value != null || parameterMap == null) ? value : parameterMap.get(name);
	}

	public String getPathInfo() {
		return request.getPathInfo();
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public RequestPath getRequestPath() {
		return requestPath;
	}

	public RestService getRestService() {
		return restService;
	}

	public Object getSessionAttribute(String key) {
		return session.getAttribute(key);
	}

	/**
	 * Package-private, so only classes in this package can re-point the request path.
	 */
	void setRequestPath(RequestPath requestPath) {
		this.requestPath = requestPath;
	}

	public void setSessionAttribute(String key, Object value) {
		session.setAttribute(key, value);
	}
}
