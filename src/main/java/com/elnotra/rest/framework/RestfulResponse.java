/*
 * Abstract XML response that streams framework output to a servlet response. It filters out
 * elements named in the comma-separated X-exclude header and inlines subordinates named in
 * X-expand. The underlying XmlStreamWriter is created on first XML output, which also sets the
 * text/xml content type and UTF-8 encoding. openElement and closeElement share the hiding flag and
 * hideDepth counter: once an excluded element opens, every nested element, attribute and text call
 * is dropped until the matching close. The form, function and link helpers write straight to the
 * underlying writer, so exclusions do not apply to them.
 */
package com.elnotra.rest.framework;

import com.elnotra.data.Response;
import com.elnotra.rest.framework.xmlutil.XmlStreamWriter;
import com.elnotra.rest.framework.xmlutil.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

public abstract class RestfulResponse extends XmlWriter {
	RestService restService;
	RestUser restUser;
	RestfulRequest restfulRequest;
	HttpServletResponse response;
	Exception exception;

	/**
	 * Created lazily by getXmlWriter; while null, nothing has been written, and close and flush do
	 * nothing.
	 */
	XmlStreamWriter xw = null;
	HashSet<String> excludes = null;
	/**
	 * True while inside an excluded element; hideDepth counts the open elements from it downward,
	 * including itself.
	 */
	boolean hiding = false;
	int hideDepth = 0;
	HashSet<String> expands = null;

	public RestfulResponse(RestService restService, RestfulRequest restfulRequest, HttpServletResponse response) {
		this.restService = restService;
		this.restfulRequest = restfulRequest;
		this.response = response;
		String excludeExpression = restfulRequest.getHeader("X-exclude");
		if (excludeExpression != null) {
			// Entries are not trimmed, so "a, b" excludes "a" and " b".
			String[] split = excludeExpression.split(",");
			excludes = new HashSet<String>(7);
			for (int i = 0; i < split.length; i++)
				excludes.add(split[i]);
		}
		String expandExpression = restfulRequest.getHeader("X-expand");
		if (expandExpression != null) {
			// Same parsing as for excludes; an entry of * expands every subordinate.
			String[] split = expandExpression.split(",");
			expands = new HashSet<String>(7);
			for (int i = 0; i < split.length; i++)
				expands.add(split[i]);
		}
	}

	public static Response basicResponse(int code, String detail) {
		Response resp = new Response();
		resp.setCode(code);
		resp.setDetail(detail);
		return resp;
	}

	private XmlWriter getXmlWriter() throws IOException {
		if (xw == null) {
			setContentType("text/xml");
			// The encoding is set before response.getWriter() is called, because the servlet
			// writer's charset is fixed when the writer is obtained.
			setCharacterEncoding("UTF-8");
			xw = new XmlStreamWriter(response.getWriter(), "UTF-8");
		}
		return xw;
	}

	// Percent-encodes CR and LF in a header value unless followed by folding whitespace
	private String headerEncode(String s) {
		if (s.indexOf('\r') == -1 && s.indexOf('\n') == -1)
			return s;
		StringBuilder sb = new StringBuilder();
		// Delimiters come back as their own tokens, and inserting each token at index 0 puts the
		// first one on top of the stack, so popping yields the tokens in input order.
		StringTokenizer st = new StringTokenizer(s, "\r\n", true);
		Stack<String> sk = new Stack<String>();
		while (st.hasMoreTokens())
			sk.add(0, st.nextToken());
		while (!sk.isEmpty()) {
			String t = sk.pop();
			if (t.equals("\r") || t.equals("\n")) {
				String n = "";
				// The next token is popped to inspect it and pushed back afterwards, so it is
				// still processed; past the end it is the empty string, which appends nothing.
				if (!sk.isEmpty())
					n = sk.pop();
				// For example, "a\r\nb" becomes "a%0D%0Ab", while "a\r\n b" becomes "a%0D\n b",
				// since only the LF is followed by a space.
				if (n.startsWith(" ") || n.startsWith("\t")) {
					sb.append(t);
				} else if (t.equals("\r")) {
					t = "%0D";
					sb.append(t);
				} else if (t.equals("\n")) {
					t = "%0A";
					sb.append(t);
				}
				sk.push(n);
			} else {
				sb.append(t);
			}
		}
		return sb.toString();
	}

	@Override
	public XmlWriter appendAttribute(CharSequence nameSequence, CharSequence valueSequence) throws IOException {
		if (!hiding)
			getXmlWriter().appendAttribute(nameSequence, valueSequence);
		return this;
	}

	@Override
	public XmlWriter characters(CharSequence value) throws IOException {
		if (!hiding)
			getXmlWriter().characters(value);
		return this;
	}

	@Override
	public XmlWriter charactersUnescaped(CharSequence value) throws IOException {
		if (!hiding)
			getXmlWriter().charactersUnescaped(value);
		return this;
	}

	@Override
	public void close() throws IOException {
		if (xw != null)
			xw.close();
	}

	@Override
	public XmlWriter closeElement(String name) throws IOException {
		// While hiding, output stays suppressed until the excluded element is closed.
		if (hiding) {
			// With excludes {"secret"}: opening secret sets depth 1, opening x makes it 2, closing
			// x makes it 1, and closing secret reaches 0, so output resumes.
			if (--hideDepth == 0)
				hiding = false;
		} else
			getXmlWriter().closeElement(name);
		return this;
	}

	public void closeFunction() throws IOException {
		// Closes the element left open by openFunction(String, String, String), without consulting
		// the hiding state.
		getXmlWriter().closeElement("function");
	}

	public void createInput(String name) throws IOException {
		createInput(name, null);
	}

	public void createInput(String name, String defaultValue) throws IOException {
		XmlWriter xw = getXmlWriter();
		xw.openElement("input");
		xw.appendAttribute("name", name);
		xw.appendAttribute("type", "text");
		// An empty default is treated like no default, producing an input with no text.
		if (defaultValue != null && !defaultValue.equals(""))
			xw.characters(defaultValue);
		xw.closeElement("input");
	}

	public void createSelect(String name, Collection<String> options) throws IOException {
		createSelect(name, options, false, null);
	}

	public void createSelect(String name, Collection<String> options, boolean multiple, String defaultValue) throws IOException {
		XmlWriter xw = getXmlWriter();
		xw.openElement("input");
		xw.appendAttribute("name", name);
		xw.appendAttribute("type", "select");
		if (multiple)
			xw.appendAttribute("multiple", "true");
		for (String value : options) {
			xw.openElement("option");
			// Options equal to defaultValue are marked selected.
			if (defaultValue != null && defaultValue.equals(value))
				xw.appendAttribute("selected", "true");
			xw.appendAttribute("value", value);
			xw.closeElement("option");
		}
		xw.closeElement("input");
	}

	@Override
	public void flush() throws IOException {
		if (xw != null)
			xw.flush();
	}

	public String getContentType() {
		return response.getContentType();
	}

	public Exception getException() {
		return exception;
	}

	public OutputStream getOutputStream() throws IOException {
		return response.getOutputStream();
	}

	protected HttpServletResponse getResponse() {
		return response;
	}

	public RestService getRestService() {
		return restService;
	}

	public RestUser getRestUser() {
		return restUser;
	}

	public Writer getWriter() throws IOException {
		return response.getWriter();
	}

	public boolean ifElement(String elementName) throws IOException {
		// True means the element would be suppressed, either because output is already hidden or
		// because the name is excluded.
		return (hiding || (excludes != null && excludes.contains(elementName)));
	}

	@Override
	public XmlWriter openElement(String name) throws IOException {
		if (hiding)
			hideDepth++;
		else {
			if (excludes != null && excludes.contains(name)) {
				hiding = true;
				hideDepth = 1;
			} else
				getXmlWriter().openElement(name);
		}
		return this;
	}

	public boolean openFunction(Class resourceClass) throws Exception {
		return openFunction(resourceClass, null);
	}

	public boolean openFunction(Class resourceClass, Map parameterBindings) throws Exception {
		ResourceIf resource = restService.getResource(resourceClass);
		if (resource != null) {
			// False is returned both when the service has no resource for the class and when its
			// gates reject the user and request; restUser stays null until setRestUser runs.
			if (resource.passesGates(restUser, restfulRequest)) {
				// The resource writes its own description into this response.
				resource.describe(restfulRequest, this, parameterBindings);
				return true;
			}
		}
		return false;
	}

	public boolean openFunction(String method, String action, String mediaType) throws IOException {
		XmlWriter xw = getXmlWriter();
		xw.openElement("function");
		xw.appendAttribute("method", method);
		xw.appendAttribute("action", action);
		xw.appendAttribute("mediaType", mediaType);
		// Leaves the function element open; callers close it with closeFunction.
		return true;
	}

	public void openLink(String elementName, String href) throws IOException {
		XmlWriter xw = getXmlWriter();
		xw.openElement(elementName);
		xw.appendAttribute("href", href);
		xw.closeElement(elementName);
	}

	public boolean openSubordinate(String elementName, String pathFragment) throws IOException {
		// A slash is added only when the path lacks one, so "/orders" and "/orders/" both lead to
		// "/orders/items" for fragment "items".
		boolean missingTrailingSlash = !restfulRequest.getPathInfo().endsWith("/");
		if (expands != null && (expands.contains(elementName) || expands.contains("*"))) {
			try {
				// The subordinate is routed as a GET through the service with this same response,
				// so its output lands inline; failures are ignored and still count as expanded.
				restService.route(restUser, "GET", restfulRequest.getPathInfo() + (missingTrailingSlash ? "/" : "") + pathFragment, restfulRequest, this);
			} catch (Exception e) {
			}
			return true;
		}
		openElement(elementName);
		// E.g. context path "/app/api", path info "/orders" and fragment "items" give href
		// "/app/api/orders/items".
		appendAttribute("href", restfulRequest.getContextPath() + restfulRequest.getPathInfo() + (missingTrailingSlash ? "/" : "") + pathFragment);
		appendAttribute("embed", "true");
		closeElement(elementName);
		return false;
	}

	public void sendError(int code, String message) throws IOException {
		// Sets only the status and message; no body is written here.
		response.setStatus(code, message);
	}

	public void setCharacterEncoding(String charset) {
		response.setCharacterEncoding(charset);
	}

	public void setContentLength(int length) {
		response.setContentLength(length);
	}

	public void setContentType(String contentType) {
		response.setContentType(contentType);
	}

	public void setDateHeader(String name, long value) {
		response.setDateHeader(name, value);
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setHeader(String header, String value) {
		// Values pass through headerEncode, so they must be non-null; setDateHeader values are not
		// encoded.
		response.setHeader(header, headerEncode(value));
	}

	void setRestUser(RestUser restUser) {
		this.restUser = restUser;
	}

	public void setStatus(int code) {
		response.setStatus(code);
	}

	public String urlEncode(String s) {
		try {
			// UTF-8 is a charset every Java platform must support; the catch only satisfies the
			// checked exception.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("could not encode in UTF-8");
		}
	}

	@Override
	public void write(int c) throws IOException {
		// The raw write methods do not consult the hiding state and go straight to the XML writer.
		getXmlWriter().write(c);
	}

	@Override
	public void write(char[] buffer) throws IOException {
		getXmlWriter().write(buffer);
	}

	@Override
	public void write(char[] buffer, int off, int len) throws IOException {
		getXmlWriter().write(buffer, off, len);
	}
}
