package com.normetro.http.address;

import java.text.ParseException;

/**
 * This class models the URI of HTTP Requests.
 */
public class HttpURLImpl extends URIImpl implements HttpURL
{
	private static final String HTTP = "http";
	private static final String HTTPS = "https";

	private boolean  m_bSecure = false;
	/**
	 * Hides URIImpl.m_scheme. This class's getScheme and encode read this field, which defaults to
	 * "http".
	 */
	private String   m_scheme = HTTP;
	private HostPort m_hostPort = new HostPort();
	private String   m_path = null;

	/**
	 * <p>
	 * Copy this object.
	 * </p>
	 *
	 * @return Copy of this object is returned.
	 */
	public Object clone()
	{
		// super.clone is shallow. Copying hostPort keeps the clone from sharing the host and port.
		HttpURLImpl retval = (HttpURLImpl) super.clone();
		if (m_hostPort != null)
		{
			retval.m_hostPort = (HostPort) m_hostPort.clone();
		}
		return retval;
	}

	/**
	 * <p>
	 * Encode the URI into a String.
	 * </p>
	 *
	 * @return The encoded URI is returned.
	 */
	public String encode()
	{
		// Output is scheme, "://", host[:port], then the path. "http", "example.com:8080" and "/a"
		// give "http://example.com:8080/a".
		StringBuilder uri = new StringBuilder();

		uri.append(m_scheme);
		uri.append("://");
		uri.append(m_hostPort.toString());

		if (m_path != null)
		{
			uri.append(m_path);
		};

		return uri.toString();
	}

	/**
	 * <p>
	 * Retrieve the host.
	 * </p>
	 *
	 * @return HostName from this object.
	 */
	public String getHost()
	{
		// Throws NullPointerException until a host is set, because the default HostPort has none.
		return m_hostPort.getHost().toString();
	}

	/**
	 * <p>
	 * Retrieve the host & port.
	 * </p>
	 *
	 * @return HostPort associated with this object.
	 */
	public HostPort getHostPort()
	{
		return m_hostPort;
	}

	/**
	 * <p>
	 * Retrieve the path for this object.
	 * </p>
	 *
	 * @return Path from this object is returned.
	 */
	public String getPath()
	{
		return m_path;
	}

	/**
	 * <p>
	 * Retrieve the port for this object.
	 * </p>
	 *
	 * @return Port from this object is returned (if one exists).
	 */
	public int getPort()
	{
		return m_hostPort.getPort();
	}

	/**
	 * <p>
	 * Retrieve the scheme.
	 * </p>
	 *
	 * @return Scheme from this object is returned.
	 */
	public String getScheme()
	{
		return m_scheme;
	}

	/**
	 * <p>
	 * Determine whether or not this is an HTTP URI.
	 * </p>
	 *
	 * @return True if this is an HTTP URI; false otherwise.
	 */
	public boolean isHttpURL()
	{
		return true;
	}

	/**
	 * <p>
	 * Determine if the URI is secured or not.
	 * </p>
	 *
	 * @return True if the URI is secured, false otherwise.
	 */
	public boolean isSecure()
	{
		return m_bSecure;
	}

	/**
	 * <p>
	 * Remove the port for this object.
	 * </p>
	 */
	public void removePort()
	{
		m_hostPort.removePort();
	}

	/**
	 * <p>
	 * Change the hostname for this object.
	 * </p>
	 *
	 * @throws java.text.ParseException
	 */
	public void setHost(String host) throws ParseException
	{
		// Host rejects a null name with IllegalArgumentException, not ParseException.
		m_hostPort.setHost(new Host(host));
	}

	/**
	 * <p>
	 * Change the host portion of the URI.
	 * </p>
	 *
	 * @param hostPort  HostPort associated with this URI.
	 * @throws java.text.ParseException
	 */
	public void setHostPort(HostPort hostPort) throws ParseException
	{
		// Copies the host reference and the port into the existing HostPort rather than adopting
		// the given one.
		m_hostPort.setHost(hostPort.getHost());
		m_hostPort.setPort(hostPort.getPort());
	}

	/**
	 * <p>
	 * Set the path for this HttpURL.
	 * </p>
	 */
	public void setPath(String path)
	{
		m_path = path;
	}

	/**
	 * <p>
	 * Set the port for this URI.
	 * </p>
	 */
	public void setPort(int port)
	{
		m_hostPort.setPort(port);
	}

	/**
	 * <p>
	 * Set the scheme for this HttpURL.
	 * </p>
	 *
	 * @throws java.text.ParseException  Thrown when the scheme is neither "http" nor "https"
	 */
	public void setScheme(String scheme) throws ParseException
	{
		// Matching is case-sensitive, so "HTTP" is rejected. The secure flag follows the scheme.
		if (scheme.equals(HTTP))
		{
			m_bSecure = false;
			m_scheme = HTTP;
		}
		else if (scheme.equals(HTTPS))
		{
			m_bSecure = true;
			m_scheme = HTTPS;
		}
		else
		{
			throw new ParseException("Unsupported scheme: " + scheme, 0);
		}
	}

	/**
	 * <p>
	 * Set the HTTP URI to be secured or not.
	 * </p>
	 * <p>
	 * The URI scheme is set to "https" when secured and "http" otherwise.
	 * </p>
	 */
	public void setSecure(boolean bSecured)
	{
		m_bSecure = bSecured;
		m_scheme = bSecured ? HTTPS : HTTP;
	}

	/**
	 * <p>
	 * Encode this URI as a String.
	 * </p>
	 */
	public String toString()
	{
		return encode();
	}
}
