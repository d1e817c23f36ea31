/*
 * Buffers an entire XML response in memory and, on close, writes it to the servlet writer inside
 * one envelope. The envelope is a response element carrying the status code, one header element
 * per recorded header, and a body element holding the buffered text unescaped. The class keeps its
 * own writer, exclude set and hiding state, with exclusions read from the comma-separated exclude
 * query parameter. Its overridden element and text methods use these fields rather than the
 * superclass ones. Because getWriter returns the buffer, nothing written before close reaches the
 * servlet output until the envelope is emitted.
 */
package com.elnotra.rest.framework;

import com.elnotra.rest.framework.xmlutil.XmlStreamWriter;
import com.elnotra.rest.framework.xmlutil.XmlWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class XmlRestfulResponse extends RestfulResponse {
  /**
   * Makes close emit the envelope only once; later calls do nothing.
   */
  private boolean closed = false;
  private XmlStreamWriter xw = null;
  private HashSet<String> excludes = null;
  private boolean hiding = false;
  private int hideDepth = 0;
  private HashSet<String> expands = null;
  private StringWriter baos = null;
  /**
   * Collected for the envelope; as a HashMap it emits header elements in no fixed order, and a
   * repeated name keeps only its last value.
   */
  private HashMap<String, String> headers = new HashMap<String, String>();
  /**
   * Starts at 200, is updated by setStatus and sendError, and is written as the code attribute.
   */
  private int status = 200;
  
  public XmlRestfulResponse(RestService restService, RestfulRequest restfulRequest, HttpServletResponse response) {
    super(restService, restfulRequest, response);
    String excludeExpression = restfulRequest.getParameter("exclude");
    if (excludeExpression != null) {
      String[] split = excludeExpression.split(",");
      excludes = new HashSet<String>(7);
      for (int i = 0; i < split.length; i++) {
        excludes.add(split[i]);
      }
    }
    String expandExpression = restfulRequest.getParameter("expand");
    if (expandExpression != null) {
      String[] split = expandExpression.split(",");
      expands = new HashSet<String>(7);
      for (int i = 0; i < split.length; i++) {
        expands.add(split[i]);
      }
    }
  }

  private XmlWriter getXmlWriter() throws IOException {
    if (xw == null) {
      // The servlet response gets text/xml through the superclass setter, while the body writer
      // targets the in-memory buffer returned by getWriter.
      super.setContentType("text/xml; charset=UTF-8");
      xw = new XmlStreamWriter(getWriter(), "UTF-8", true);
    }
    return xw;
  }

  @Override
  public XmlWriter appendAttribute(CharSequence nameSequence, CharSequence valueSequence) throws IOException {
    if (!hiding) {
      getXmlWriter().appendAttribute(nameSequence, valueSequence);
    }
    return this;
  }

  @Override
  public XmlWriter characters(CharSequence value) throws IOException {
    if (!hiding) {
      getXmlWriter().characters(value);
    }
    return this;
  }

  @Override
  public XmlWriter charactersUnescaped(CharSequence value) throws IOException {
    if (!hiding) {
      getXmlWriter().charactersUnescaped(value);
    }
    return this;
  }

  // Wraps the buffered body, status and headers into a single response document
  @Override
  public void close() throws IOException {
    if (!closed) {
      closed = true;
      if (xw != null) {
        // Closing a StringWriter has no effect, so its text can still be read below.
        xw.flush();
        xw.close();
      }
      // The envelope goes to the real servlet writer, bypassing the overridden getWriter.
      XmlStreamWriter out = new XmlStreamWriter(getResponse().getWriter(), "UTF-8");
      out.openElement("response");
      out.appendAttribute("code", status);
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        String n = entry.getKey();
        String v = entry.getValue();
        out.openElement("header");
        out.appendAttribute("name", n);
        out.characters(v);
        out.closeElement("header");
      }
      String body = getWriter().toString();
      out.openElement("body");
      // count is the UTF-8 byte length, e.g. a body of "é" gives 2, and an empty body gives 0.
      out.appendAttribute("count", body.getBytes("UTF-8").length);
      // The body is already XML or escaped text, so it is inserted without further escaping.
      out.charactersUnescaped(body);
      out.closeElement("body");
      out.closeElement("response");
      out.flush();
      out.close();
    }
  }

  @Override
  public XmlWriter closeElement(String elementName) throws IOException {
    if (hiding) {
      if (--hideDepth == 0) {
        hiding = false;
      }
    } else {
      getXmlWriter().closeElement(elementName);
    }
    return this;
  }

  @Override
  public void flush() throws IOException {
    // output is written only on close
  }
  
  @Override
  public Writer getWriter() {
    if (baos == null)
      baos = new StringWriter();
    return baos;
  }

  @Override
  public boolean ifElement(String elementName) throws IOException {
    return (hiding || (excludes != null && excludes.contains(elementName)));
  }

  @Override
  public XmlWriter openElement(String name) throws IOException {
    if (hiding) {
      hideDepth++;
    } else {
      if ((excludes != null) && (excludes.contains(name))) {
        hiding = true;
        hideDepth = 1;
      } else {
        getXmlWriter().openElement(name);
      }
    }
    return this;
  }

  @Override
  public void sendError(int code, String message) throws IOException {
    // The message is left off the servlet status and is instead written, escaped, into the
    // buffered body; a null message becomes the text "null".
    super.sendError(code, null);
    this.status = code;
    getWriter().write(escapeText(String.valueOf(message)));
  }

  private static String escapeText(String s) {
    // Escapes only &, < and >, which is enough for text content, e.g. "a<b" becomes "a&lt;b".
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  @Override
  public void setContentType(String contentType) {
    // Recorded only for the envelope, so a type set by Content.write appears as a header element
    // while the servlet response stays text/xml.
    headers.put("Content-Type", contentType);
  }

  @Override
  public void setHeader(String header, String value) {
    // The raw value goes into the envelope, and the superclass encodes CR and LF only for the
    // servlet header.
    headers.put(header, value);
    super.setHeader(header, value);
  }
  
  @Override
  public void setStatus(int code) {
    // Kept for the code attribute and also set on the servlet response.
    status = code;
    super.setStatus(code);
  }

  @Override
  public void write(int c) throws IOException {
    getXmlWriter().write(c);
  }

  @Override
  public void write(char[] buffer, int off, int len) throws IOException {
    getXmlWriter().write(buffer, off, len);
  }
}
