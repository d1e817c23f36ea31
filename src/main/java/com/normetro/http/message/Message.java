package com.normetro.http.message;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.impl.ContentLengthHeaderImpl;
import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.header.impl.ExtensionHeaderImpl;
import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.http.header.impl.HTTPHeaderList;
import com.normetro.http.util.QuotedObject;
import com.normetro.mimemessage.MIMEMessage;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Common base for HTTP messages: headers and content.
 * 
 */
public abstract class Message {
	/* default encoding. */
	private static final String DEFAULT_ENCODING = "UTF-8";

	/* Message headers. */
	protected List<HTTPHeader> m_headerList;

	/* message content (unparsed) */
	private Object m_messageContent;

	/**
	 * The content length is kept apart from the ordered header list, and encode always writes it
	 * after the other headers.
	 */
	private ContentLengthHeader m_contentLengthHeader;

	/**
	 * Class constructor.
	 * 
	 */
	public Message() {
		m_headerList = new LinkedList<HTTPHeader>();
		m_messageContent = null;
		// Every message starts with a content length header, even before it has any content.
		m_contentLengthHeader = new ContentLengthHeaderImpl();
	}

	private boolean contains(Header h) {
		for (Header hdr : m_headerList) {
			// Used by equals. It looks for a match anywhere in the list, so header order does not
			// matter.
			if (true == hdr.equals(h))
				return true;
		}
		return false;
	}

	private Header findHeader(String s) {
		for (Header hdr : m_headerList) {
			// The name match ignores case, and only the first match is returned. A header list
			// counts as one entry.
			if (hdr.getName().equalsIgnoreCase(s))
				return hdr;
		}
		return null;
	}

	/**
	 * Adds an Header to the MessageImpl. This header will be added after the
	 * last header parsed in the original message. Headers that have an
	 * associated list implementation are added to that list.
	 * 
	 * @param h
	 *            Next header to be added.
	 */
	public void addHeader(Header h) {
		attachHeader((HTTPHeader) h, false, false);
	}

	/**
	 * Adds a header, given as a name and a value, to the MessageImpl. The
	 * header is always added as an instance of ExtensionHeaderImpl.
	 * 
	 * @param name
	 *            header name.
	 * @param value
	 *            header value.
	 * 
	 */
	public void addHeader(String name, String value) {
		if (name == null || value == null) {
			throw new NullPointerException(
					"MessageImpl.addHeader: null header or value");
		}
		try {

			// always add as an extension header
			ExtensionHeaderImpl hdr = new ExtensionHeaderImpl(name);

			// A value that fails to parse raises an Error, not a ParseException.
			hdr.setValue(value);
			attachHeader(hdr, false, false);
		} catch (ParseException ex) {
			throw new Error("MessageImpl.addHeader: " + ex.getCause());
		}
	}

	/**
	 * Adds a list of headers to the message header list.
	 * 
	 * @param hdrList
	 *            list of Header objects.
	 */
	public void addHeaderList(List<Header> hdrList) {

		for (Header hder : hdrList) {
			// Content length headers replace the tracked one and are not added to the header list.
			if (hder instanceof ContentLengthHeader) {
				m_contentLengthHeader = (ContentLengthHeader) hder;
			} else {
				attachHeader((HTTPHeader) hder, false, false);
			}
		}
	}

	/**
	 * With replaceflag, every header of the same name is removed before attaching. top is used
	 * only when merging into an existing list.
	 */
	public void attachHeader(HTTPHeader header, boolean replaceflag,
			boolean top) {

		if (header == null) {
			throw new NullPointerException(
					"MessageImpl.attachHeader: null header");
		}

		while (replaceflag && findHeader(header.getName()) != null) {
			removeHeader(header.getName());
		}

		if (header instanceof HTTPHeaderList) {

			// An existing entry with this name must itself be a list, or the cast throws
			// ClassCastException.
			HTTPHeaderList hdrList = (HTTPHeaderList) getHeader(header
					.getName());

			if (hdrList != null) {
				// The given list is merged into the existing one and is not stored itself.
				hdrList.concatenate((HTTPHeaderList) header, top);
				return;
			}

			// create or add it (Note that the ListImpl is added directly, not a
			// copy of it...)
			m_headerList.add((HTTPHeaderList) header);
		} else if (ListMap.hasList(header) && !HTTPHeaderList.class.isAssignableFrom(header.getClass())) {
			// this header has associated List, create or add to it
			HTTPHeaderList hdrList = (HTTPHeaderList) getHeader(header
					.getName());

			if (hdrList != null) {
				// existing list add to it
				hdrList.add(header);
			} else {
				// get a new list
				hdrList = ListMap.getList(header);
				// ListMap.getList names the new list after this header, so later lookups by name
				// find the list.
				hdrList.add(header);
				m_headerList.add(hdrList);
			}

		} else {
			// this is probably a most common case, just append to the list...
			m_headerList.add(header);

			if (header instanceof ContentLengthHeader) {
				// This header is both kept in the list and tracked in the field. encode skips the
				// list copy and writes the tracked one.
				m_contentLengthHeader = (ContentLengthHeader) header;
			}

		}
	}

	/**
	 * Makes a clone (deep copy) of this object.
	 * 
	 * @return a deep copy of this object.
	 */
	@Override
	public Object clone() {
		try {
			Message retval = (Message) super.clone();

			// clone the m_contentLengthHeader
			retval.m_contentLengthHeader = (ContentLengthHeader) ((ContentLengthHeaderImpl) m_contentLengthHeader)
					.clone();

			// clone the header list
			if (m_headerList != null) {

				// Each header is cloned and re-attached through attachHeader, so headers backed by
				// lists are regrouped just as they were originally.
				retval.m_headerList = new LinkedList<HTTPHeader>();

				for (HTTPHeader hdr : m_headerList) {
					retval.attachHeader((HTTPHeader) hdr.clone(), false, // set replaceflag
																// to false
							false); // set top to false
				}
			}

			// clone the message content; strings are immutable and shared
			if (m_messageContent instanceof byte[])
				retval.m_messageContent = ((byte[]) m_messageContent).clone();
			else if (m_messageContent != null && !(m_messageContent instanceof String))
				throw new Error(
						"MessageImpl.encode: Unknown message content object type");

			return retval;
		} catch (CloneNotSupportedException k) {
			throw new Error("MessageImpl.clone: "
					+ "Cannot clone a MessageImpl object");
		}
	}

	/**
	 * Encodes the message as a string: the headers, the content length
	 * header, a blank line and the content.
	 */
	public String encode() {
		// The layout is: every header except content length, then the content length header, a
		// blank line and the content.
		StringBuilder encodedString = new StringBuilder();

		// encode the headers
		ListIterator<HTTPHeader> iterator = m_headerList.listIterator();

		while (iterator.hasNext()) {
			HTTPHeader nextHeader = iterator.next();
			// Skipping content length here means it appears once, written from the tracked field.
			if (!(nextHeader instanceof ContentLengthHeader))
				encodedString.append(nextHeader.encode());
		}

		// The order here is not clear.
		// Lets just put the content length header at the end
		// of the headers.
		encodedString.append(m_contentLengthHeader.toString());

		// add a line break between header and content
		encodedString.append("\r\n");

		// encode the content
		if (m_messageContent == null)
			return encodedString.toString();
		else if (m_messageContent instanceof byte[]) {
			// Byte content is decoded as UTF-8 whatever charset Content-Type declares.
			try {
				encodedString.append(new String((byte[]) m_messageContent,
						DEFAULT_ENCODING));
			} catch (UnsupportedEncodingException ex) {
				// force a runtime error here
				throw new Error("MessageImpl.encode: " + ex.getCause());
			}
		} else if (m_messageContent instanceof String)
			encodedString.append((String) m_messageContent);
		else
			// class invarient broken
			throw new Error(
					"MessageImpl.encode: Unknown message content object type");

		return encodedString.toString();
	}// end encode

	/**
     * Says whether or not two objects are equal.
     */
    @Override
    public boolean equals(Object other) {
        boolean retval = true;
        if(!other.getClass().equals(this.getClass()))
            return false;
        Message that = (Message) other;
        // The sizes must match, and every header of the other message must be found in this one.
        // Order is ignored.
        if ( this.m_headerList.size() != that.m_headerList.size()) return false;
        
        ListIterator<HTTPHeader> myList = that.m_headerList.listIterator();
        while (myList.hasNext()) {
            if (!this.contains( myList.next()) ) {
                return false;
            }
        }
        // Content is compared by toString, except that byte[] content compares by array contents
        // and null content only equals null content.
        Object mine = this.m_messageContent, theirs = that.m_messageContent;
        if (mine instanceof byte[] && theirs instanceof byte[]) {
            if (!Arrays.equals((byte[]) mine, (byte[]) theirs)) return false;
        } else if (mine == null || theirs == null ? mine != theirs : !theirs.toString().equals(mine.toString())) return false;
        return retval;
    }//end equals

	/**
	 * Return the content in structured form.
	 * 
	 * @return content structured data.
	 */
	public Object getContent() {
		return m_messageContent;
	}

	/**
	 * Get the content length.
	 * 
	 * @return the content length made into a Header.
	 */
	public ContentLengthHeader getContentLength() {
		return m_contentLengthHeader;
	}

	/**
	 * Return the HTTP version (such as HTTP/1.0";
	 * 
	 * @return String the http version line.
	 */
	public abstract String getHTTPVersion();

	/**
	 * Get the formatted header (header:value)
	 * 
	 * @param headerName
	 *            the header name to search with.
	 * @return a header if one is found, otherwise return null.
	 */
	public Header getHeader(String headerName) {
		return findHeader(headerName);
	}

	/**
	 * Return list of header names.
	 * 
	 * @return list iterator of header names.
	 */
	public ListIterator<String> getHeaderNames() {
		LinkedList<String> hdrs = new LinkedList<String>();

		for (Header hdr : m_headerList) {
			hdrs.add(hdr.getName());
		}

		return hdrs.listIterator();
	}

	/**
	 * Return list of headers.
	 * 
	 * @return list iterator of header objects.
	 */
	public ListIterator<HTTPHeader> getHeaders() {
		// This iterates over the live list, so remove or set through the iterator changes the
		// message.
		return m_headerList.listIterator();
	}

	/**
	 * Gets all occurrences of a given header in a message. Returns a
	 * ListIterator containing the headers requested.
	 * 
	 * @param hdrName
	 *            is the name of the header to get.
	 * @return a ListIterator containing the headers requested.
	 */
	public ListIterator<Header> getHeaders(String hdrName) {
		LinkedList<Header> s = new LinkedList<Header>();

		for (Header hdr : m_headerList) {
			if (hdr.getName().equalsIgnoreCase(hdrName)) {
				s.add(hdr);
			}
		}

		return s.listIterator();
	}

	/**
	 * Get the content of the message (as a MIMEMessage).
	 * 
	 * @return the message's content in a MIMEMessage object.
	 */
	public MIMEMessage getMIMEContent() throws ParseException {

		if (m_messageContent == null)
			return null;

		// This assumes any Content-Type header is a ContentTypeHeaderImpl. Any other type makes
		// the cast throw.
		ContentTypeHeaderImpl cType = (ContentTypeHeaderImpl) getHeader("Content-Type");

		if (cType == null)
			return null; // No Content-Type

		String contents;
		if (m_messageContent instanceof String) {
			contents = (String) m_messageContent;
		} else if (m_messageContent instanceof byte[]) {
			// Bytes are decoded here with the platform default charset, not the UTF-8 used by
			// encode.
			contents = new String((byte[]) m_messageContent);
		} else {
			return null;
		}

		// The boundary may be quoted, so it is unwrapped first. A missing boundary passes null to
		// the parser.
		Object bdry = cType.getParameterValue("boundary");
		if (bdry instanceof QuotedObject)
			bdry = ((QuotedObject) bdry).getAsString();
		String boundary = (String) bdry;

		return MIMEMessage.parseMessage(contents,
				cType.getContentType(), cType.getContentSubType(), boundary);
	}

	/**
	 * Get the content of the message (as an array of bytes).
	 * 
	 * @return the message's content in a byte array.
	 */
	public byte[] getRawContent() {
		if (m_messageContent == null)
			return null;
		try {
			if (m_messageContent instanceof String) {
				// Lower-casing the name has no effect on the result, since findHeader ignores
				// case.
				ContentTypeHeaderImpl cType = (ContentTypeHeaderImpl) findHeader("Content-Type"
						.toLowerCase(Locale.ROOT));

				if (cType != null) {
					// The charset comes from Content-Type, falling back to UTF-8. An unknown
					// charset name ends in an Error.
					String encoding = cType.getCharset();

					if (encoding != null)
						return ((String) m_messageContent).getBytes(encoding);
					else
						return ((String) m_messageContent)
								.getBytes(DEFAULT_ENCODING);
				} else
					return ((String) m_messageContent)
							.getBytes(DEFAULT_ENCODING);
			} else if (m_messageContent instanceof byte[]) {
				// The stored array itself is returned, not a copy.
				return (byte[]) m_messageContent;
			} else
				throw new Error(
						"MessageImpl.getRawContent: unsupported message object content type");
		} catch (UnsupportedEncodingException ex) {
			// force a runtime error here
			throw new Error("MessageImpl.getRawContent: " + ex.getCause());
		}
	}

	/**
	 * Returns the unrecognized (extension headers).
	 * 
	 * @return list of ExtensionHeader objects.
	 */
	public ListIterator<Header> getUnrecognizedHeaders() {
		LinkedList<Header> s = new LinkedList<Header>();
		ListIterator<HTTPHeader> lh = m_headerList.listIterator();

		while (lh.hasNext()) {
			Header hdr = lh.next();

			if (hdr instanceof ExtensionHeader) {
				s.add(hdr);
			}
		}

		return s.listIterator();
	}

	/**
	 * Removes the content from the message.
	 */
	public void removeContent() {
		m_messageContent = null;

		try {
			m_contentLengthHeader.setContentLength(0);
		} catch (IllegalArgumentException ex) {
			// do nothing
		}
	}

	/**
	 * Remove the header with the given name.
	 * 
	 * @param headerName
	 *            the name of the header to remove.
	 */
	public void removeHeader(String headerName) {
		ListIterator<HTTPHeader> it = m_headerList.listIterator();
		while (it.hasNext()) {
			HTTPHeader presentHeader = it.next();

			if (presentHeader.getName().equalsIgnoreCase(headerName)) {
				if (presentHeader instanceof HTTPHeaderList) {
					((HTTPHeaderList) presentHeader).clear();
				} else if (presentHeader instanceof ContentLengthHeader) {
					// A fresh length header is tracked, as for a new message, until another one is
					// attached.
					m_contentLengthHeader = new ContentLengthHeaderImpl();
				}
				// Only the first header with a matching name is removed.
				it.remove();
				break;
			}
		}
	}// end removeHeader

	/**
	 * Removes a header with the given name. This method allows the caller to
	 * remove the first or last occurrence of the requested header.
	 * 
	 * @param headerName
	 *            the name of the header to delete.
	 * @param first
	 *            true to remove the first header and false to remove the last
	 *            occurrence.
	 */
	public void removeHeader(String headerName, boolean first) {
		Header theHeader = findHeader(headerName);

		if (theHeader instanceof HTTPHeaderList) {
			HTTPHeaderList hdrList = (HTTPHeaderList) theHeader;

			// Only one element of the list is removed. The list entry leaves the message only once
			// it is empty.
			if (first) {
				hdrList.removeFirst();
			} else {
				hdrList.removeLast();
			}

			if (hdrList.isEmpty()) {
				ListIterator<HTTPHeader> it = m_headerList.listIterator();
				while (it.hasNext()) {
					HTTPHeader presentHeader = it.next();

					if (presentHeader.getName().equalsIgnoreCase(headerName)) {
						it.remove();
						break;
					}
				}
			}
		} else {
			if (theHeader instanceof ContentLengthHeader) {
				m_contentLengthHeader = new ContentLengthHeaderImpl();
			}

			// Remove the header
			ListIterator<HTTPHeader> it = m_headerList.listIterator(first ? 0 : m_headerList.size());
			while (first ? it.hasNext() : it.hasPrevious()) {
				HTTPHeader presentHeader = first ? it.next() : it.previous();
				if (presentHeader.getName().equalsIgnoreCase(headerName)) {
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            the content of the message.
	 * @param contentTypeHeader
	 *            the content type header to add.
	 */
	public void setContent(Object content, ContentTypeHeader contentTypeHeader)
			throws ParseException {
		if (content == null) {
			throw new NullPointerException(
					"ContentDispositionHeader.setContent: null content");
		}
		try {

			this.setHeader(contentTypeHeader);

			int length;

			if (content instanceof String) {
				m_messageContent = content;
				// Content-Length counts bytes: "é" gives 2 under UTF-8.
				length = ((String) content).getBytes(java.nio.charset.Charset.forName(DEFAULT_ENCODING)).length;

			} else if (content instanceof byte[]) {
				m_messageContent = content;
				length = ((byte[]) content).length;

			} else {
				// Other objects are stored as their toString, so getContent never returns the
				// original object.
				m_messageContent = content.toString();
				length = ((String) m_messageContent).getBytes(java.nio.charset.Charset.forName(DEFAULT_ENCODING)).length;
			}

			if (length == -1) {
				throw new IllegalArgumentException("Cannot get content length");
			}
			m_contentLengthHeader.setContentLength(length);
		} catch (IllegalArgumentException ex) {
			// An IllegalArgumentException from the length header is reported as a ParseException
			// at offset 0.
			throw new ParseException(
					"MessageImpl.setContent: " + ex.getCause(), 0);
		}
	}

	/**
	 * Sets the content length.
	 * 
	 * @param cl
	 *            the new content length.
	 */
	public void setContentLength(ContentLengthHeader cl) {
		try {
			// Only the number is copied. The given header is not stored.
			m_contentLengthHeader.setContentLength(cl.getContentLength());
		} catch (IllegalArgumentException ex) {
			throw new Error(
					"MessageImpl.setContentLength: " + ex.getCause());
		}
	}

	/**
	 * Sets the HTTP version (such as HTTP/1.0).
	 * 
	 * @param str
	 *            the http version string.
	 */
	public abstract void setHTTPVersion(String str) throws ParseException;

	/**
	 * Sets the specified header in the message. This method removes all headers
	 * for a given name, and then it sets the given name to the value specified
	 * in the header. Use the addHeader method to add additional headers of the
	 * same name.
	 * 
	 * @param h
	 *            the header to set in the message.
	 */
	public void setHeader(Header h) {
		HTTPHeader header = (HTTPHeader) h;

		if (h == null)
			throw new IllegalArgumentException("MessageImpl.setHeader: null header");

		if (h instanceof HTTPHeaderList) {
			HTTPHeaderList hdrList = (HTTPHeaderList) h;
			// An empty list is ignored, so an existing header of that name is not replaced by
			// nothing.
			if (hdrList.isEmpty())
				return;
		}

		attachHeader(header, true, false);
	}

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            the content of the message.
	 */
	public void setMessageContent(String content) {
		// This counts bytes in UTF-8, so "é" gives 2 and null
		// content gives 0.
		int length = content == null ? 0 : content.getBytes(java.nio.charset.Charset.forName(DEFAULT_ENCODING)).length;

		try {
			m_contentLengthHeader.setContentLength(length);
		} catch (IllegalArgumentException ex) {
			// do nothing
		}

		m_messageContent = content;
	}

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            the content of the message.
	 */
	public void setMessageContent(byte[] content) {
		try {
			// A null array throws NullPointerException here, before anything is stored.
			m_contentLengthHeader.setContentLength(content.length);
		} catch (IllegalArgumentException ex) {
			// do nothing
		}

		m_messageContent = content;
	}

	/**
	 * Brief bet of what this message includes.
	 * 
	 * @return a short description of this message.
	 */
	public abstract String toString();
}
