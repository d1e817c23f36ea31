/*
 * Maps a header class to the list class that gathers headers of that kind, so Message.attachHeader
 * can merge them into one list entry. The table is filled once when the class loads, and lookups
 * match the exact runtime class, so subclasses need their own entry.
 */
package com.normetro.http.message;

import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.http.header.impl.HTTPHeaderList;

import java.util.HashMap;

/**
 * A static class which maps Header Implementations to the corresponding List
 * Implementations
 * 
 */
public class ListMap {
	private static final String HTTP_HEADERS_PACKAGE = "com.normetro.http.header.impl";
	private static HashMap<Class<?>, Class<?>> m_headerListTable = new HashMap<Class<?>, Class<?>>();
	static {
		// If Class.forName fails, an Error is thrown and this class cannot initialize.
		m_headerListTable.put(
				getClassFromName("com.normetro.http.header.impl.ExtensionHeaderImpl"),
				getClassFromName("com.normetro.http.header.impl.ExtensionHeaderList"));
	}

	static Class<?> getClassFromName(String s) {
		try {
			Class<?> c = Class.forName(s);
			return c;
		} catch (Exception e) {
			throw new Error("ListMap::getClassFromName: " + e);
		}
	}

	protected static HTTPHeaderList getList(HTTPHeader obj) {
		try {
			Class c = obj.getClass();
			// Callers must first get true from hasList, as attachHeader does.
			Class listClass = (Class) m_headerListTable.get(c);

			HTTPHeaderList list = (HTTPHeaderList) listClass.newInstance();
			// The list takes the header's name so Message.getHeader finds it.
			list.setHeaderName(obj.getName());
			return list;
		} catch (InstantiationException ex) {
			// Should never get here
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			// Should never get here either
			ex.printStackTrace();
		}
		// Reached only after a reflective failure whose trace was printed.
		return null;
	}

	protected static Class<?> getListClass(Class<?> c) {
		return (Class<?>) m_headerListTable.get(c);
	}

	protected static boolean hasList(HTTPHeader obj) {
		Class c = obj.getClass();
		Class listClass = (Class) m_headerListTable.get(c);
		return (listClass != null);
	}

	protected static boolean hasList(Class<?> c) {
		Class listClass = (Class) m_headerListTable.get(c);
		return (listClass != null);
	}

}
