package com.normetro.http.address;

/**
 * <p>
 * The <b>HostPort</b> class represents a "host[:port]" value.
 * </p>
 */
public class HostPort implements Cloneable
{
	// Member variables
	private Host m_host = null;
	/**
	 * -1 means no port. hasPort, removePort and toString all depend on this value.
	 */
	private int m_port = -1;

	/**
	 * <p>
	 * Create an empty HostPort, without Host nor port.
	 * </p>
	 */
	public HostPort()
	{
	}

	/**
	 * <p>
	 * Constructor to create a HostPort, using the host name or IP Address.
	 * </p>
	 * 
	 * @param hostName  Host name or ip address
	 * @param port  Port (-1 for no port)
	 * @throws java.lang.IllegalArgumentException  Thrown when hostName is null
	 */
	public HostPort(String hostName,int port) throws IllegalArgumentException
	{
		m_host = new Host(hostName);
		m_port = port;
	}

	/**
	 * <p>
	 * Copy this HostPort.
	 * </p>
	 *
	 * @return A copy of this HostPort is returned
	 */
	public Object clone()
	{
		try
		{
			// The Host is cloned too, so setHostname on one copy leaves the other unchanged.
			HostPort retval = (HostPort) super.clone();
			if (m_host != null)
				retval.m_host = (Host) m_host.clone();
			return retval;
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error("HostPort::clone: Cannot clone HostPort object");
		}
	}

	/**
	 * <p>
	 * Compare with a reference object.
	 * </p>
	 */
	public boolean equals(Object obj)
	{
		// obj and this host must be non-null. Both port and host must match.
		if (getClass() != obj.getClass())
			return false;

		HostPort that = (HostPort) obj;

		return (m_port == that.m_port) && (m_host.equals(that.m_host));
	}

	/**
	 * <p>
	 * Hash code consistent with equals.
	 * </p>
	 */
	public int hashCode()
	{
		// Only the port is hashed, so equal HostPorts agree whatever rules Host.equals uses.
		return m_port;
	}

	/**
	 * <p>
	 * Retrieve the Host value.
	 * @return  Host value
	 */
	public Host getHost()
	{
		return m_host;
	}

	/**
	 * <p>
	 * Retrieve the port value.
	 * @return  Port value
	 */
	public int getPort()
	{
		return m_port;
	}

	/**
	 * <p>
	 * Return <i>true</i> when the port is set.
	 */
	public boolean hasPort()
	{
		return m_port != -1;
	}

	/**
	 * <p>
	 * Remove the port value.
	 */
	public void removePort()
	{
		m_port = -1;
	}

	/**
	 * <p>
	 * Set the Host value.
	 *
	 * @param host  Host value
	 */
	public void setHost(Host host)
	{
		// Keeps the caller's reference, so later changes to that Host show here.
		m_host = host;
	}

	/**
	 * <p>
	 * Set the port value.
	 *
	 * @param port  Port value
	 */
	public void setPort(int port)
	{
		m_port = port;
	}

	/**
	 * <p>
	 * Encode this HostPort as a String.
	 */
	public String toString()
	{
		// With no host the port is dropped as well, giving "". Examples: "example.com:8080" or
		// "[::1]:80".
		if (m_host == null)
			return "";

		StringBuilder retval = new StringBuilder();

		retval.append(m_host.toString());
		if (m_port != -1)
		{
			retval.append(":");
			retval.append(m_port);
		}
		return retval.toString();
	}
};
