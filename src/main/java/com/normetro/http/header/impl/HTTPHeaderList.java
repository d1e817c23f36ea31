package com.normetro.http.header.impl;

import java.util.LinkedList;

/**
 * Several headers of one name kept together; encodes one line per header.
 */
public abstract class HTTPHeaderList extends HTTPHeader {
	protected LinkedList<HTTPHeader> m_headers = new LinkedList<HTTPHeader>();

	public HTTPHeaderList() {
	}

	public HTTPHeaderList(String name) {
		super(name);
	}

	public void setHeaderName(String name) {
		setName(name);
	}

	public void add(HTTPHeader header) {
		m_headers.add(header);
	}

	/** Adds the other list's headers at the front (top) or the end. */
	public void concatenate(HTTPHeaderList other, boolean top) {
		if (top)
			m_headers.addAll(0, other.m_headers);
		else
			m_headers.addAll(other.m_headers);
	}

	public void clear() {
		m_headers.clear();
	}

	public void removeFirst() {
		if (!m_headers.isEmpty())
			m_headers.removeFirst();
	}

	public void removeLast() {
		if (!m_headers.isEmpty())
			m_headers.removeLast();
	}

	public boolean isEmpty() {
		return m_headers.isEmpty();
	}

	public HTTPHeader getFirst() {
		return m_headers.isEmpty() ? null : m_headers.getFirst();
	}

	public int size() {
		return m_headers.size();
	}

	@Override
	public Object clone() {
		HTTPHeaderList copy = (HTTPHeaderList) super.clone();
		copy.m_headers = new LinkedList<HTTPHeader>();
		for (HTTPHeader h : m_headers)
			copy.m_headers.add((HTTPHeader) h.clone());
		return copy;
	}

	@Override
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (HTTPHeader h : m_headers)
			sb.append(h.encode());
		return sb.toString();
	}

	/** The bodies joined by commas, as one header line would carry them. */
	@Override
	public String encodeBody() {
		StringBuilder sb = new StringBuilder();
		for (HTTPHeader h : m_headers) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(h.encodeBody());
		}
		return sb.toString();
	}
}
