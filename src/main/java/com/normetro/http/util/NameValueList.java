/*
 * Keeps parameters in insertion order in a LinkedHashMap keyed by the lower-cased name. Each entry
 * stores the name as last given together with its value. Every lookup, test and removal
 * lower-cases its argument the same way, so "Boundary" and "boundary" are one entry. encode joins
 * the entries with the list's separator.
 */
package com.normetro.http.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ordered list of name/value parameters, such as header parameters. Names match without regard to
 * case; a name with a null value is a flag and encodes as the bare name.
 */
public class NameValueList implements Cloneable {
	private final String m_listName;
	private final String m_separator;
	/**
	 * Maps the lower-cased name to {name as given, value}; the stored spelling is what getNames
	 * and encode print.
	 */
	private LinkedHashMap<String, Object[]> m_entries = new LinkedHashMap<String, Object[]>();

	public NameValueList(String listName, String separator) {
		m_listName = listName;
		m_separator = separator;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		try {
			NameValueList copy = (NameValueList) super.clone();
			copy.m_entries = new LinkedHashMap<String, Object[]>();
			// The map and each two-slot array are copied, so adding or replacing an entry in the
			// copy leaves this list alone; the value objects themselves are shared.
			for (Map.Entry<String, Object[]> e : m_entries.entrySet())
				copy.m_entries.put(e.getKey(), e.getValue().clone());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error("NameValueList.clone: " + e);
		}
	}

	/**
	 * Locale.ROOT keeps the lower-casing independent of the default locale, so keys match on any
	 * system; a null name throws NullPointerException here.
	 */
	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	public Object getValue(String name) {
		Object[] e = m_entries.get(key(name));
		return e == null ? null : e[1];
	}

	public Iterator<String> getNames() {
		// Returns an iterator over a snapshot list, so removing names from this list while
		// iterating does not disturb it.
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Object[] e : m_entries.values())
			names.add((String) e[0]);
		return names.iterator();
	}

	public String getListName() {
		return m_listName;
	}

	public boolean hasName(String name) {
		return m_entries.containsKey(key(name));
	}

	public boolean isEmpty() {
		return m_entries.isEmpty();
	}

	public void removeName(String name) {
		m_entries.remove(key(name));
	}

	/**
	 * Putting an existing key keeps its place in the LinkedHashMap but stores the new spelling:
	 * setValue("Boundary","x") then setValue("boundary","y") leaves one entry, encoded as
	 * "boundary=y" in the first position.
	 */
	public void setValue(String name, Object value) {
		m_entries.put(key(name), new Object[] { name, value });
	}

	/** "a=b;c" with this list's separator. */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (Object[] e : m_entries.values()) {
			if (sb.length() > 0)
				sb.append(m_separator);
			sb.append(e[0]);
			// A null value marks a flag, so entries a→"b" and c→null with separator ";" encode as
			// "a=b;c".
			if (e[1] != null) {
				sb.append('=');
				sb.append(e[1] instanceof QuotedObject ? ((QuotedObject) e[1]).encode() : e[1].toString());
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return encode();
	}
}
