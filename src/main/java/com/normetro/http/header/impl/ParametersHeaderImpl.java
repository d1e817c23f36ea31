package com.normetro.http.header.impl;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;
import com.normetro.http.header.ParametersHeader;
import com.normetro.http.util.NameValueList;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

/**
 * ParametersHeaderImpl is an abstract class that implements a Header with
 * parameters. Examples of this header include, the Content-Type header. This
 * class would be sub-classed to represent the individual headers.
 */
public abstract class ParametersHeaderImpl extends HTTPHeader implements
		ParametersHeader {

	/** separator */
	private String m_separator = ";";

	/** the list of attributes */
	protected NameValueList m_parameters;

	/**
	 * Default Constructor.
	 */
	public ParametersHeaderImpl() {
		// The field initializer has already set the separator to ";" when this body runs, so the
		// list is built with ";".
		m_parameters = new NameValueList("hdrParams", m_separator);
	}

	/**
	 * Contructor.
	 * 
	 * @param name
	 *            is the name of the header.
	 */
	public ParametersHeaderImpl(String name) {
		super(name);
		m_parameters = new NameValueList("hdrParams", m_separator);
	}

	/**
	 * Contructor.
	 * 
	 * @param name
	 *            is the name of the header.
	 * @param separator
	 *            is the name/value separator.
	 */
	public ParametersHeaderImpl(String name, String separator) {
		super(name);
		// The separator must be assigned before the list is built, because the list takes it at
		// construction. removeParameters also reuses it later.
		m_separator = separator;
		m_parameters = new NameValueList("hdrParams", m_separator);
	}

	@Override
	public Object clone() {
		// super.clone copies only the reference, so the list is cloned to keep the copy and the
		// original from sharing parameters.
		ParametersHeaderImpl obj = (ParametersHeaderImpl) super.clone();
		if (m_parameters != null)
			obj.m_parameters = (NameValueList) m_parameters.clone();
		return obj;
	}

	/**
	 * Returns this HTTPHeader translated to a string value.
	 */
	@Override
	public abstract String encodeBody();

	/**
	 * Gets this HTTPHeaderImpl value as a string.
	 * 
	 * @param name
	 *            is the name of the parameter desired.
	 * @return a string value of this parameter.
	 */
	public String getParameter(String name) {
		return (String) m_parameters.getValue(name);
	}

	/**
	 * Gets the parameter whose name is given and returns a boolean form of it.
	 * 
	 * @param name
	 *            The name of the parameter whose value is desired.
	 * @return A boolean value of the value associated with this parameter.
	 */
	public boolean getParameterAsBoolean(String name) {
		Object value = getParameterValue(name);

		// A missing parameter reads as false rather than throwing.
		if (value == null) {
			return false;
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else if (value instanceof String) {
			// Boolean.valueOf returns true only for "true", ignoring case. "yes" or "1" give
			// false.
			return Boolean.valueOf((String) value).booleanValue();
		} else if (value instanceof QuotedObject) {
			return ((QuotedObject) value).getAsBoolean();
		}
		return false;
	}

	/**
	 * Gets the parameter whose name is given and returns a float form of it.
	 * 
	 * @param name
	 *            The name of the parameter whose value is desired.
	 * @return A float value of the value associated with this parameter.
	 */
	public float getParameterAsFloat(String name) {
		// -1 marks both a missing value and an unparsable one. A stored -1 cannot be told apart
		// from either.
		float value = -1;

		Object val = getParameterValue(name);

		try {
			if (val == null) {
				return -1;
			} else if (val instanceof String) {
				value = Float.parseFloat((String) val);
			} else if (val instanceof QuotedObject) {
				value = ((QuotedObject) val).getAsFloat();
			} else {
				// Any other stored type must be a Float. Otherwise the cast throws
				// ClassCastException, which is not caught here.
				value = (Float) val;
			}
		} catch (NumberFormatException ex) {
			return -1;
		}

		return value;
	}

	/**
	 * Gets the parameter whose name is given and returns an integer form (in
	 * hex) of it.
	 * 
	 * @param name
	 *            The name of the parameter whose value is desired.
	 * @return An integer value of the value associated with this parameter.
	 */
	public int getParameterAsHexInt(String name) {
		int value = -1;
		Object val = getParameterValue(name);

		try {
			if (val == null) {
				return -1;
			} else if (val instanceof String) {
				// Radix 16 without a prefix: "1f" gives 31, but "0x1f" throws
				// NumberFormatException and so yields -1.
				value = Integer.parseInt((String) val, 16);
			} else if (val instanceof QuotedObject) {
				value = ((QuotedObject) val).getAsHexInt();
			} else {
				value = (Integer) val;
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
		return value;
	}

	/**
	 * Gets the parameter whose name is given and returns an integer form of it.
	 * 
	 * @param name
	 *            the name of the parameter whose value is desired.
	 * @return an integer value of the value associated with this parameter.
	 */
	public int getParameterAsInt(String name) {
		int value = -1;
		Object val = getParameterValue(name);

		try {
			if (val == null) {
				return -1;
			} else if (val instanceof String) {
				// "42" gives 42. A value outside the int range, such as "3000000000", throws
				// NumberFormatException and yields -1.
				value = Integer.parseInt((String) val);
			} else if (val instanceof QuotedObject) {
				value = ((QuotedObject) val).getAsInt();
			} else {
				value = (Integer) val;
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
		return value;
	}

	/**
	 * Gets the parameter whose name is given and returns a long form of it.
	 * 
	 * @param name
	 *            the name of the parameter whose value is desired.
	 * @return a long value of the value associated with this parameter.
	 */
	public long getParameterAsLong(String name) {
		long value = -1;
		Object val = getParameterValue(name);

		try {
			if (val == null) {
				return -1;
			} else if (val instanceof String) {
				value = Long.parseLong((String) val);
			} else if (val instanceof QuotedObject) {
				value = ((QuotedObject) val).getAsLong();
			} else {
				value = (Long) val;
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
		return value;
	}

	/**
	 * Gets the parameter whose name is given and returns a string form of it.
	 * 
	 * @param name
	 *            the name of the parameter whose value is desired.
	 * @return a string value of this parameter.
	 */
	public String getParameterAsString(String name) {

		Object value = getParameterValue(name);

		if (value == null) {
			return null;
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof QuotedObject) {
			return (String) ((QuotedObject) value).getValue();
		}
		// Stored types other than String and QuotedObject also read as null, not as their
		// toString.
		return null;
	}

	/**
	 * Gets the parameter whose name is given and returns a URI form of it.
	 * 
	 * @param name
	 *            the name of the parameter whose value is desired.
	 * @return a URI value of the value associated with this parameter.
	 */
	public URI getParameterAsURI(String name) {
		try {
			Object value = getParameterValue(name);

			if (value instanceof URI) {
				return (URI) value;
			} else if (value instanceof QuotedObject) {
				return ((QuotedObject) value).getAsURI();
			} else {
				// Anything that is not a URI or a QuotedObject is taken as a String. A
				// ParseException from building it yields null.
				return new URIImpl((String) value);
			}
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * Gets an iterator over the parameter names.
	 * 
	 * @return an iterator over the parameter names.
	 */
	public Iterator<String> getParameterNames() {
		return m_parameters.getNames();
	}

	/**
	 * Gets the parameter whose name is given.
	 * 
	 * @param name
	 *            the name of the parameter whose value is desired.
	 * @return the value associated with the name as an object.
	 */
	public Object getParameterValue(String name) {
		return m_parameters.getValue(name);
	}

	/**
	 * Gets a list of the parameters.
	 * 
	 * @return the NameValueList of parameters attached to this ParametersHeader.
	 */
	public NameValueList getParameters() {
		// This returns the live list, so changes made through it change this header.
		return m_parameters;
	}

	/**
	 * Gets the parameter whose name is given as a quoted string.
	 * 
	 * @param name
	 *            the name of the parameter whose quoted string is desired.
	 * @return an object of the quoted string associated with the parameter.
	 */
	public Object getQuotedParameter(String name) {
		Object obj = m_parameters.getValue(name);
		// A missing or unquoted parameter raises an Error, not a checked exception.
		if (!(obj instanceof QuotedObject))
			throw new Error("ParametersHeader::getQuotedParameter: "
					+ "Not a quoted string");
		return ((QuotedObject) obj).getValue();
	}

	/**
	 * Gets the parameter whose name is given as a quoted string.
	 * 
	 * @param name
	 *            the name of the parameter whose quoted string is desired.
	 * @return a string of the quoted string associated with the header.
	 */
	public String getQuotedParameterAsString(String name) {
		Object obj = m_parameters.getValue(name);
		if (obj instanceof QuotedObject) {
			QuotedObject quotedObj = (QuotedObject) obj;
			Object val = quotedObj.getValue();
			// Both conditions are required: the value must be a QuotedObject and it must wrap a
			// String. Anything else falls through to the Error.
			if (val instanceof String)
				return (String) quotedObj.getValue();
		}
		throw new Error("ParametersHeader::getQuotedParameterAsString:"
				+ " Not a quoted string");
	}

	/**
	 * Tests if a parameter name exists.
	 * 
	 * @param name
	 *            the name of the parameter.
	 * @return true if the parameter exists and false if not.
	 */
	public boolean hasParameter(String name) {
		return m_parameters.hasName(name);
	}

	/**
	 * Tests if attributes exist in this header.
	 * 
	 * @return true if this header contains attributes and false if not
	 */
	public boolean hasParameters() {
		return !m_parameters.isEmpty();
	}

	/**
	 * Removes a parameter with the given name.
	 * 
	 * @param name
	 *            the name of the parameter to be removed.
	 */
	public void removeParameter(String name) {
		m_parameters.removeName(name);
	}

	/**
	 * Sets the parameter list to be empty.
	 */
	public void removeParameters() {
		// A new list replaces the old one, built with the current separator. A list obtained
		// earlier from getParameters keeps its old contents.
		m_parameters = new NameValueList("hdrParams", m_separator);
	}

	/**
	 * Sets a parameter with the given name and value.
	 * 
	 * @param name
	 *            is the name of the parameter to set.
	 * @param value
	 *            is the parameter's value.
	 */
	public void setParameter(String name, float value) {
		m_parameters.setValue(name, value);
	}

	/**
	 * Sets a parameter with the given name and value.
	 * 
	 * @param name
	 *            is the name of the parameter to set.
	 * @param value
	 *            is the parameter's value.
	 */
	public void setParameter(String name, int value) {
		m_parameters.setValue(name, value);
	}

	/**
	 * Sets a parameter with the given name and value.
	 * 
	 * @param name
	 *            is the name of the parameter to set.
	 * @param value
	 *            is the parameter's value.
	 */
	public void setParameter(String name, Object value) {
		m_parameters.setValue(name, value);
	}

	/**
	 * Sets a parameter with the given name and value.
	 * 
	 * @param name
	 *            is the name of the parameter to set.
	 * @param value
	 *            is the parameter's value.
	 */
	public void setParameter(String name, String value) throws ParseException {
		m_parameters.setValue(name, value);
	}

	/**
	 * Sets a parameter with the given name and value.
	 * 
	 * @param name
	 *            is the name of the parameter to set.
	 * @param value
	 *            is the parameter's value.
	 */
	public void setParameter(String name, boolean value) {
		m_parameters.setValue(name, value);
	}

	/**
	 * Places the parameter list in this ParametersHeader.
	 * 
	 * @param parameters
	 *            the list of parameters.
	 */
	public void setParameters(NameValueList parameters) {
		// The given list is stored as-is. Its own separator is kept and m_separator is not applied
		// to it.
		m_parameters = parameters;
	}

	/**
	 * Sets a parameter with the given name and value.
	 * 
	 * @param name
	 *            the name of the parameter to set.
	 * @param value
	 *            the parameter's quoted value.
	 */
	public void setQuotedParameter(String name, QuotedObject value) {
		m_parameters.setValue(name, value);
	}
}
