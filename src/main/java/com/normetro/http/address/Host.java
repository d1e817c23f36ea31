/*
 * Holds a lowercased, trimmed host string and works out whether it is a host name, an IPv4 address
 * or an IPv6 address. setHostname decides the type and clears the cached InetAddress. The
 * resolving getters look up names through InetAddress and keep the result, while getIPAddress
 * hands IP literals back unchanged. toString puts brackets around IPv6 addresses, and equals and
 * hashCode use only the host string.
 */
package com.normetro.http.address;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * <p>
 * A host name, IPv4 address or IPv6 address.
 * </p>
 */
public class Host implements Cloneable
{
	// Constants
	protected static final int HOSTNAME = 1;
	protected static final int IPV4ADDRESS = 2;
	protected static final int IPV6ADDRESS = 3;

	// Member variables
	private int m_addressType = HOSTNAME;
	/**
	 * Filled on the first lookup and cleared by setHostname, so a stale address is never kept
	 * after the name changes.
	 */
	private InetAddress m_inetAddress = null;
	private String m_hostName = null;

	public Host()
	{
	}

	public Host(String hostName) throws IllegalArgumentException
	{
		if (hostName == null)
		{
			throw new IllegalArgumentException("Host::Host: null host name");
		}
		setHostname(hostName);
	}

	/**
	 * <p>
	 * Creates a host with an address type given by the caller instead of detecting it.
	 * </p>
	 *
	 * @param hostName  Host name or IP address.
	 * @param addressType  Denotes whether the host name is a host name, an IPv4address or an IPv6address
	 */
	public Host(String hostName,int addressType)
	{
		// The type is stored exactly as given and is not checked against the text.
		m_addressType = addressType;
		m_inetAddress = null;

		m_hostName = hostName.trim().toLowerCase(Locale.ROOT);
	}

	private boolean isIPv4Address(String addr)
	{
		if (addr == null)
			return false;

		StringBuilder bufField;
		int i;
		int nNumDots;
		int nField;

		nNumDots = 0;
		bufField = new StringBuilder();

		for (i = 0; i < addr.length(); i++)
		{
			// Stops as soon as a fourth dot has been counted; "1.2.3.4.5" returns false at the
			// character after its fourth dot.
			if (nNumDots > 3)
				return false;

			if (addr.charAt(i) != '.')
				bufField.append(addr.charAt(i));
			else
			{
				try
				{
					// An empty field, as in "1..2.3", makes parseInt throw, which returns false.
					nField = Integer.parseInt(bufField.toString());
					if ((nField < 0) || (nField > 255))
						return false;
					nNumDots++;
					bufField.setLength(0);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
			}
		}

		if (nNumDots != 3)
			return false;

		try
		{
			nField = Integer.parseInt(bufField.toString());
			return ((nField >= 0) && (nField <= 255));
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private boolean isIPv6Address(String addr)
	{
		// Any colon at all is enough to count as IPv6; no other check is made.
		if ((addr == null) || (addr.indexOf(':') == -1))
			return false;

		return true;
	}

	private boolean isIPv6Reference(String refHostName)
	{
		return ((refHostName.charAt(0) == '[') && (refHostName
				.charAt(refHostName.length() - 1) == ']'));
	}

	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error("Cannot clone Host object");
		}
	}

	public boolean equals(Object obj)
	{
		if (getClass() != obj.getClass())
			return false;

		Host that = (Host) obj;

		return m_hostName.equals(that.m_hostName);
	}

	public int hashCode()
	{
		return (m_hostName == null) ? 0 : m_hostName.hashCode();
	}

	public String getHostname()
	{
		return m_hostName;
	}

	public String getIPAddress() throws UnknownHostException
	{
		if (m_hostName == null)
			return null;

		// Only host names need a DNS lookup; IPv4 and IPv6 literals are returned as stored.
		if (m_addressType == HOSTNAME)
		{
			if (m_inetAddress == null)
				m_inetAddress = InetAddress.getByName(m_hostName);
			return m_inetAddress.getHostAddress();
		}

		return m_hostName;
	}

	public InetAddress getInetAddress() throws UnknownHostException
	{
		if (m_hostName == null)
			return null;

		if (m_inetAddress != null)
			return m_inetAddress;

		m_inetAddress = InetAddress.getByName(m_hostName);

		return m_inetAddress;
	}

	public boolean isHostname()
	{
		return m_addressType == HOSTNAME;
	}

	public boolean isIPAddress()
	{
		return m_addressType != HOSTNAME;
	}

	public void setHostname(String hostName)
	{
		m_inetAddress = null;

		if (hostName != null)
		{
			m_hostName = hostName.trim().toLowerCase(Locale.ROOT);
			m_addressType = (isIPv6Address(m_hostName)) ? IPV6ADDRESS
					: (isIPv4Address(m_hostName)) ? IPV4ADDRESS : HOSTNAME;
		}
		else
		{
			m_hostName = null;
			m_addressType = HOSTNAME;
		}
	}

	// IPv6 addresses are wrapped in brackets unless they already are
	public String toString()
	{
		// "::1" becomes "[::1]", and a value stored as "[::1]" is returned as it is.
		if ((m_addressType != IPV6ADDRESS) || isIPv6Reference(m_hostName))
			return m_hostName;
		else
			return "[" + m_hostName + "]";
	}
};
