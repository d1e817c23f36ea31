/*
 * Streams XML text to a wrapped Writer, tracking with one flag whether the last start tag still
 * lacks its '>'. openElement writes "<name" and sets the flag, and appendAttribute is only
 * accepted while it is set. characters, charactersUnescaped or the next openElement first close
 * the tag with '>'. closeElement then writes "/>" or "</name>". For example, openElement("a"),
 * appendAttribute("x", 1), closeElement("a") gives <a x="1"/>, while openElement("a"),
 * characters("b<"), closeElement("a") gives <a>b&lt;</a>.
 */
package com.elnotra.rest.framework.xmlutil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class XmlStreamWriter extends XmlWriter {

	private static final char[] AMPERSAND = "&amp;".toCharArray();
	private static final char[] GT = "&gt;".toCharArray();
	private static final char[] LT = "&lt;".toCharArray();
	private static final char[] QUOTE = "&quot;".toCharArray();
	private static final char[] SINGLEQUOTE = "&apos;".toCharArray();
	/**
	 * True while a start tag has been written without its '>', so attributes may still be added.
	 */
	private boolean open = false;
	private Writer writer;

	public XmlStreamWriter(Writer out, String encoding) throws UnsupportedEncodingException, IOException {
		this(out, encoding, false);
	}

	/**
	 * Unless omitDeclaration is set, writes the XML declaration at once. The encoding string is
	 * only written into that declaration and is not applied to the Writer.
	 */
	public XmlStreamWriter(Writer out, String encoding, boolean omitDeclaration)
			throws UnsupportedEncodingException, IOException {
		this.writer = out;
		if (!omitDeclaration) {
			out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		}
	}

	/**
	 * Closes an open start tag by writing the final '&gt;'.
	 */
	private XmlStreamWriter closeOpenTag() throws IOException {
		this.open = false;
		this.writer.write(">");
		return this;
	}

	/**
	 * Null writes nothing. The five XML special characters become entities, e.g. a<"b" becomes
	 * a&lt;&quot;b&quot;.
	 */
	private void writeChars(CharSequence chars) throws IOException {
		if (chars == null)
			return;

		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			char[] toAdd;
			switch (c) {
			case '&': {
				toAdd = AMPERSAND;
				break;
			}
			case '"': {
				toAdd = QUOTE;
				break;
			}
			case '\'': {
				toAdd = SINGLEQUOTE;
				break;
			}
			case '>': {
				toAdd = GT;
				break;
			}
			case '<': {
				toAdd = LT;
				break;
			}
			default: {
				// just write if no replacement
				writer.write(c);
				toAdd = null;
			}
			}
			if (toAdd != null) {
				writer.write(toAdd);
			}

		}
	}

	private void writeChars(char[] chars) throws IOException {
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			char[] toAdd;
			switch (c) {
			case '&': {
				toAdd = AMPERSAND;
				break;
			}
			case '"': {
				toAdd = QUOTE;
				break;
			}
			case '\'': {
				toAdd = SINGLEQUOTE;
				break;
			}
			case '>': {
				toAdd = GT;
				break;
			}
			case '<': {
				toAdd = LT;
				break;
			}
			default: {
				// just write if no replacement
				writer.write(c);
				toAdd = null;
			}
			}
			if (toAdd != null) {
				writer.write(toAdd);
			}

		}
	}

	public XmlWriter appendAttribute(CharSequence name, int value) throws IOException {
		appendAttribute(name, Integer.toString(value));
		return this;
	}

	public XmlWriter appendAttribute(CharSequence name, long value) throws IOException {
		appendAttribute(name, Long.toString(value));
		return this;
	}

	/**
	 * Throws unless a start tag is open. The name and the value are both escaped. A null value
	 * writes nothing, giving name="".
	 */
	public XmlWriter appendAttribute(CharSequence name, CharSequence value) throws IOException {
		if (!open) {
			throw new IOException("Can't append to a closed tag");
		}
		this.writer.write(" ");
		writeChars(name);
		this.writer.write("=\"");
		writeChars(value);
		this.writer.write("\"");
		return this;
	}

	public XmlWriter characters(int value) throws IOException {
		return characters(Integer.toString(value));
	}

	public XmlWriter characters(long value) throws IOException {
		return characters(Long.toString(value));
	}

	public XmlWriter characters(CharSequence nodeValue) throws IOException {
		if (open) {
			closeOpenTag();
		}
		writeChars(nodeValue);

		return this;
	}

	

	
	/**
	 * Writes the content verbatim with no escaping, so it must already be well-formed XML.
	 */
	public XmlWriter charactersUnescaped(CharSequence content) throws IOException {
		if (open) {
			closeOpenTag();
		}
		this.writer.append(content);
		return this;
	}

	public void close() throws IOException {
		this.writer.close();

	}

	/**
	 * Closes the element, as a self-closing tag if its start tag is still open.
	 */
	public XmlWriter closeElement(String simpleName) throws IOException {
		// simpleName is only used for the end tag form. Nothing checks that it matches the element
		// being closed.
		if (open) {
			this.writer.write("/>");
		} else {
			this.writer.write("</");
			this.writer.write(simpleName);
			this.writer.write(">");
		}
		this.open = false;
		return this;
	}

	public void flush() throws IOException {
		this.writer.flush();
	}

	/**
	 * Starts a new tag, leaving it open for attributes.
	 */
	public XmlWriter openElement(String simpleName) throws IOException {
		// Opening a child closes the parent's start tag first: openElement("a") then
		// openElement("b") writes <a><b.
		if (open) {
			closeOpenTag();
		}
		this.writer.write("<");
		this.writer.write(simpleName);
		this.open = true;
		return this;
	}

	/**
	 * The raw write methods bypass escaping and do not close an open start tag, so text written
	 * while a tag is open lands inside it.
	 */
	public void write(int c) throws IOException {
		this.writer.write(c);

	}

	public void write(char[] chars) throws IOException {
		this.writer.write(chars);
	}

	public void write(char[] chars, int start, int length) throws IOException {
		this.writer.write(chars, start, length);
	}

}
