package com.normetro.http.address;

import java.text.ParseException;

/**
 * This class provides default URI functionality.
 */
public class URIImpl implements URI, Cloneable
{
	private String m_uri;
	protected String m_scheme;

	/**
	 * For subclasses that keep their own state. m_uri stays null.
	 */
	protected URIImpl()
	{
	}

	/**
	 * <p>
	 * Stores the raw URI and takes the scheme from the text before the first colon.
	 * </p>
	 *
	 * @param rawURI  String form of the URI to be modeled.
	 * @throws java.text.ParseException
	 */
	public URIImpl(String rawURI) throws ParseException
	{
		int colonIndex;

		try
		{
			m_uri = rawURI;
			// The scheme is the text before the first colon and stays null when there is none. A
			// null rawURI surfaces as ParseException.
			colonIndex = rawURI.indexOf(":");
			if (colonIndex != -1)
			{
				m_scheme = rawURI.substring(0, colonIndex);
			}
		}
		catch (Exception er)
		{
			throw new ParseException("URIImpl::URIImpl: Bad URI format", 0);
		}
	}

	/**
	 * <p>
	 * Copy this object.
	 * </p>
	 *
	 * @return Copy of this object is returned.
	 */
	public Object clone()
	{
		try
		{
			// Shallow copy. Both fields are Strings.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error("URIImpl::clone: Cannot clone URIImpl");
		}
	}

	/**
	 * <p>
	 * Encode the URI into a String.
	 * </p>
	 *
	 * @return The String encode()'ed URI is returned.
	 */
	public String encode()
	{
		return m_uri;
	}

	/**
	 * <p>
	 * Retrieve the scheme.
	 * </p>
	 *
	 * @return The scheme from this object is returned.
	 */
	public String getScheme()
	{
		return m_scheme;
	}

	/**
	 * <p>
	 * Determine whether or not this is an HTTP URL.
	 * </p>
	 *
	 * @return True if this is an HTTP URL; false otherwise.
	 */
	public boolean isHttpURL()
	{
		// True for HttpURLImpl and its subclasses.
		return (this instanceof HttpURLImpl);
	}

	/**
	 * <p>
	 * Return the raw URI.
	 * </p>
	 */
	public String toString()
	{
		return m_uri;
	}
}
