/*
 * Runs tags from META-INF/i18n.tld against a hand-made PageContext, doing the container's work in
 * tag(). tag() finds the tag element by name, creates its tag-class, sets the attributes through
 * their setters, and runs the start, body and end calls. A body is a Runnable that prints text or
 * runs nested tags through tags(). Page keeps the page and session scopes in two maps. Its out
 * field is the writer currently in use: tag() swaps in a new Out for each body and restores the
 * outer one, so output collects in the outermost Out, where the tests read it. The page field must
 * be set at the start of each test, before tag() or print() is called.
 */
package com.elnotra.i18n.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the i18n tag library the way a JSP container runs this page:
 * <pre>
 * &lt;%@ taglib prefix="i18n" uri="urn:com.elnotra.i18n" %&gt;
 * &lt;i18n:bundle locale="de_DE" jsbasename="js-general"&gt;
 *   &lt;i18n:string key="STR.ZONE_NUMBER" args="7"/&gt; &lt;i18n:number value="1234.5"/&gt;
 *   &lt;i18n:dateTime value="${date}" datepattern="{STR.CALENDAR.MEDIUM.DATE}" timezone="UTC"/&gt;
 *   &lt;i18n:if key="STR.PANEL.ALL_QUIET"&gt;quiet&lt;/i18n:if&gt;&lt;i18n:ifNot key="STR.PANEL.ALL_QUIET"&gt;busy&lt;/i18n:ifNot&gt;
 * &lt;/i18n:bundle&gt;
 * </pre>
 * The container's part here: the tags and attributes come from META-INF/i18n.tld, attribute text
 * is converted to the setter's type, and bodies are buffered in a BodyContent.
 */
public class I18nTagLibraryTest {

	/**
	 * The temporary root serves as the web root, and the bundle tag writes icjs/ under it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Page page;
	/**
	 * The TLD is parsed on the first tag() call and kept in this field for the rest of the test.
	 */
	private Element tld;

	/** Page output and tag body buffer. */
	static class Out extends BodyContent {
		/**
		 * Everything written goes into sb, and getString and writeOut return its content.
		 */
		final StringBuilder sb = new StringBuilder();
		/**
		 * The page's own writer has a null enclosing writer, while each body buffer holds the
		 * writer it replaced, which tag() restores afterwards.
		 */
		Out(JspWriter enclosing) { super(enclosing); }
		public void write(char[] c, int off, int len) { sb.append(c, off, len); }
		public void newLine() { sb.append('\n'); }
		public void print(boolean v) { sb.append(v); }
		public void print(char v) { sb.append(v); }
		public void print(int v) { sb.append(v); }
		public void print(long v) { sb.append(v); }
		public void print(float v) { sb.append(v); }
		public void print(double v) { sb.append(v); }
		public void print(char[] v) { sb.append(v); }
		public void print(String v) { sb.append(v); }
		public void print(Object v) { sb.append(v); }
		public void println() { newLine(); }
		public void println(boolean v) { print(v); newLine(); }
		public void println(char v) { print(v); newLine(); }
		public void println(int v) { print(v); newLine(); }
		public void println(long v) { print(v); newLine(); }
		public void println(float v) { print(v); newLine(); }
		public void println(double v) { print(v); newLine(); }
		public void println(char[] v) { print(v); newLine(); }
		public void println(String v) { print(v); newLine(); }
		public void println(Object v) { print(v); newLine(); }
		public void clear() { sb.setLength(0); }
		public void clearBuffer() { sb.setLength(0); }
		public void close() { }
		public int getRemaining() { return 0; }
		public Reader getReader() { return new StringReader(sb.toString()); }
		public String getString() { return sb.toString(); }
		public void writeOut(Writer w) throws IOException { w.write(sb.toString()); }
	}

	/** Page and session scopes, the request and the current writer. */
	static class Page extends PageContext {
		/**
		 * Only these two maps exist, so request and application scope go to pageScope through
		 * scope().
		 */
		final Map<String, Object> pageScope = new HashMap<>(), sessionScope = new HashMap<>();
		final HttpSession session;
		final HttpServletRequest request;
		JspWriter out = new Out(null);

		Page(File webRoot) {
			ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {ServletContext.class}, (p, m, a) -> m.getName().equals("getRealPath") ? webRoot.getPath() : null);
			// The session's getAttribute and setAttribute use sessionScope, so a tag that stores
			// through the HttpSession and one that uses PageContext.SESSION_SCOPE see the same
			// values.
			session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
					(p, m, a) -> m.getName().equals("getServletContext") ? context
							: m.getName().equals("getAttribute") ? sessionScope.get(a[0])
							: m.getName().equals("setAttribute") ? sessionScope.put((String) a[0], a[1]) : null);
			// The "/app" context path is what appears in the script tag's src in the first test.
			request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
					(p, m, a) -> m.getName().equals("getSession") ? session : m.getName().equals("getContextPath") ? "/app" : null);
		}

		/**
		 * Any scope other than SESSION_SCOPE, including request and application, maps to page
		 * scope.
		 */
		Map<String, Object> scope(int scope) { return scope == SESSION_SCOPE ? sessionScope : pageScope; }
		public void setAttribute(String n, Object v) { pageScope.put(n, v); }
		public void setAttribute(String n, Object v, int s) { scope(s).put(n, v); }
		public Object getAttribute(String n) { return pageScope.get(n); }
		public Object getAttribute(String n, int s) { return scope(s).get(n); }
		/**
		 * Page scope wins when it holds the name, even when the value stored there is null,
		 * because containsKey is tested rather than the value.
		 */
		public Object findAttribute(String n) { return pageScope.containsKey(n) ? pageScope.get(n) : sessionScope.get(n); }
		/**
		 * The one-argument form removes the name from both maps.
		 */
		public void removeAttribute(String n) { pageScope.remove(n); sessionScope.remove(n); }
		public void removeAttribute(String n, int s) { scope(s).remove(n); }
		/**
		 * Returns 0 when the name is in neither map.
		 */
		public int getAttributesScope(String n) { return pageScope.containsKey(n) ? PAGE_SCOPE : sessionScope.containsKey(n) ? SESSION_SCOPE : 0; }
		public Enumeration<String> getAttributeNamesInScope(int s) { return Collections.enumeration(scope(s).keySet()); }
		public JspWriter getOut() { return out; }
		public HttpSession getSession() { return session; }
		public ServletRequest getRequest() { return request; }
		public void initialize(Servlet s, ServletRequest q, ServletResponse r, String e, boolean ns, int b, boolean f) { }
		public void release() { }
		public Object getPage() { return null; }
		public ServletResponse getResponse() { return null; }
		public Exception getException() { return null; }
		public ServletConfig getServletConfig() { return null; }
		public ServletContext getServletContext() { return null; }
		public void forward(String u) { throw new UnsupportedOperationException(u); }
		public void include(String u) { throw new UnsupportedOperationException(u); }
		public void include(String u, boolean f) { throw new UnsupportedOperationException(u); }
		/**
		 * Page exceptions are rethrown, so they fail the test rather than being handled.
		 */
		public void handlePageException(Exception e) { throw new RuntimeException(e); }
		public void handlePageException(Throwable t) { throw new RuntimeException(t); }
		public ExpressionEvaluator getExpressionEvaluator() { return null; }
		public VariableResolver getVariableResolver() { return null; }
		public javax.el.ELContext getELContext() { return null; }
	}

	/** Runs one tag from the TLD with the given attributes; body (may be null) writes the tag's body. */
	private BodyTag tag(String name, Object[] attributes, Runnable body) throws Exception {
		if (tld == null) {
			tld = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(getClass().getClassLoader().getResourceAsStream("META-INF/i18n.tld")).getDocumentElement();
		}
		// Tag elements are searched in document order, and the first one with a matching name is
		// used.
		NodeList tags = tld.getElementsByTagName("tag");
		for (int i = 0; i < tags.getLength(); i++) {
			Element t = (Element) tags.item(i);
			if (!name.equals(text(t, "name"))) continue;
			// The cast requires every tag class used here to implement BodyTag.
			BodyTag tag = (BodyTag) Class.forName(text(t, "tag-class")).getDeclaredConstructor().newInstance();
			tag.setPageContext(page);
			// Attributes are flat name/value pairs, so an odd-length array throws
			// ArrayIndexOutOfBoundsException.
			for (int a = 0; a < attributes.length; a += 2) {
				set(tag, t, (String) attributes[a], attributes[a + 1]);
			}
			// The body runs only when doStartTag does not return SKIP_BODY and a body is given;
			// this is where if and ifNot decide whether their text appears.
			if (tag.doStartTag() != BodyTag.SKIP_BODY && body != null) {
				// The new buffer wraps the current writer and becomes page.out, so print() calls
				// from the body land in it.
				Out bodyContent = new Out(page.out);
				page.out = bodyContent;
				tag.setBodyContent(bodyContent);
				// doInitBody and doAfterBody are each called once and doAfterBody's result is
				// ignored, so a body never repeats.
				tag.doInitBody();
				body.run();
				tag.doAfterBody();
				// The outer writer is restored before doEndTag, so whatever the tag writes at its
				// end goes to the enclosing output, not into its own body.
				page.out = bodyContent.getEnclosingWriter();
			}
			// doEndTag's result is ignored, and the tag is returned so the caller can inspect it.
			tag.doEndTag();
			return tag;
		}
		throw new AssertionError("no tag " + name + " in the TLD");
	}

	/**
	 * The attribute must be declared under the tag in the TLD, and its setter is found by bean
	 * naming: "escapeJavaScript" becomes setEscapeJavaScript, and the first public one-argument
	 * method with that name is used.
	 */
	private static void set(BodyTag tag, Element t, String attribute, Object value) throws Exception {
		NodeList declared = t.getElementsByTagName("attribute");
		for (int i = 0; i < declared.getLength(); i++) {
			if (attribute.equals(text((Element) declared.item(i), "name"))) {
				String setter = "set" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
				for (Method m : tag.getClass().getMethods()) {
					if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
						Class<?> type = m.getParameterTypes()[0];
						// Only Double and primitive boolean parameters are converted from text,
						// for example "1234.5" to 1234.5 and "true" to true; any other type gets
						// the value unchanged.
						m.invoke(tag, type == Double.class ? Double.valueOf(value.toString())
								: type == boolean.class ? Boolean.valueOf(value.toString()) : value);
						return;
					}
				}
				throw new AssertionError(tag.getClass() + " has no " + setter);
			}
		}
		throw new AssertionError(attribute + " is not declared for " + text(t, "name"));
	}

	private static String text(Element e, String child) {
		// Reads the first descendant with that name and trims it; a missing child throws
		// NullPointerException.
		return e.getElementsByTagName(child).item(0).getTextContent().trim();
	}

	private void print(String s) {
		try {
			// Writes to the current page.out, which is the innermost body buffer while a body
			// runs.
			page.getOut().print(s);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each entry is {name, attributes} or {name, attributes, bodyText}, run in order as nested
	 * tags, and checked exceptions are wrapped because a Runnable cannot throw them.
	 */
	private Runnable tags(Object[]... tags) {
		return () -> {
			for (Object[] t : tags) {
				try {
					tag((String) t[0], (Object[]) t[1], t.length > 2 ? () -> print((String) t[2]) : null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// The separator is printed after every tag even when the tag printed nothing,
				// which is why an ifNot whose body is skipped shows up as a bare "|".
				print("|");
			}
		};
	}

	@Test
	public void pageWithTheI18nTagsIsLocalized() throws Exception {
		page = new Page(tmp.getRoot());
		// The locale given on bundle with session locale scope applies to the nested tags.
		tag("bundle", new Object[] {"locale", "de_DE", "localescope", "session", "jsbasename", "js-general"}, tags(
				new Object[] {"string", new Object[] {"key", "STR.ZONE_NUMBER", "args", "7"}},
				new Object[] {"number", new Object[] {"value", "1234.5"}},
				new Object[] {"dateTime", new Object[] {"value", new Date(0), "datepattern", "{STR.CALENDAR.MEDIUM.DATE}", "timezone", "UTC"}},
				new Object[] {"if", new Object[] {"key", "STR.PANEL.ALL_QUIET"}, "quiet"},
				new Object[] {"ifNot", new Object[] {"key", "STR.PANEL.ALL_QUIET"}, "busy"}));
		String html = ((Out) page.out).getString();
		// Trace: the script tag comes first, then "Zone 7|", "1.234,5|", "1/1/70|" for Date(0) in
		// UTC, and "quiet|" from if; ifNot prints nothing, leaving only its "|".
		assertEquals("\n<script type=\"text/javascript\" src=\"/app/icjs/js-general_de_DE.js\"></script>"
				+ "Zone 7|1.234,5|1/1/70|quiet||", html);
		assertTrue(new File(tmp.getRoot(), "icjs/js-general_de_DE.js").length() > 5);
		// With localescope "session", the locale was stored in the session map under this key.
		assertEquals("de_DE", page.sessionScope.get("COM.ICONTROL.I18N.ICGLOBAL_LOCALE_SCOPE"));
	}

	@Test
	public void idStoresTheResultInsteadOfPrintingIt() throws Exception {
		page = new Page(tmp.getRoot());
		// Sets the locale in page scope directly, with no bundle tag, for the tags below to read.
		page.setAttribute("COM.ICONTROL.I18N.ICGLOBAL_LOCALE_SCOPE", "en_US", PageContext.PAGE_SCOPE);
		// With an id, the result is stored as the page attribute "range" instead of being printed.
		tag("string", new Object[] {"id", "range", "key", "STR.DATE_TO_DATE.RANGE", "params", "1,2"}, null);
		tag("if", new Object[] {"id", "quiet", "key", "STR.PANEL.ALL_QUIET"}, null);
		// The key is missing, so the body text serves as the default: {STR.GATEWAY} becomes "iHub"
		// and the quotes are escaped with backslashes.
		tag("string", new Object[] {"key", "STR.NO.SUCH.KEY", "escapeJavaScript", "true"}, () -> print("Don't \"{STR.GATEWAY}\""));
		assertEquals("1 - 2", page.getAttribute("range"));
		assertEquals(Boolean.TRUE, page.getAttribute("quiet"));
		// Only the last tag's text is in the output, so the two tags with an id printed nothing.
		assertEquals("Don\\'t \\\"iHub\\\"", ((Out) page.out).getString());
	}
}
