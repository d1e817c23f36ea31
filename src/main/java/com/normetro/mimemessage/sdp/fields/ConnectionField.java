package com.normetro.mimemessage.sdp.fields;

/**
 * Class to handle the connection field.  It stores a String of
 * the content read from the SDP body.
 */
public class ConnectionField extends SDPField
{
    /**
     * Keyword for this field.
     */
    public static final String	NAME = "c";

    /**
     * Raw field value
     */
    private String		m_field;
    private String		m_addr, m_addrtype, m_nettype;

    /**
     * Create new field with no content
     */
    public ConnectionField()
    {
	super (NAME);

	// Both constructors set "IN" and "IP4". When the field is built from raw text, these defaults
	// only show through the getters, because the raw body is what gets encoded.
	m_addrtype = "IP4";
	m_nettype = "IN";
    }

    /**
     * Create new field with raw content.
     * @param field Field body.
     */
    public ConnectionField (String field)
    {
	super (NAME);

	m_field = field;

	m_addrtype = "IP4";
	m_nettype = "IN";
    }

    /**
     * Provide body text for this field.
     *
     * @return Body text for field.
     */
    protected String
        encodeBody()
    {
	// If already have field, then just return field.
	if (null != m_field)
	    return m_field;

	// Construct the field.
	m_field = m_nettype + " " + m_addrtype + " " + m_addr;

	// Return newly created field.
	return m_field;
    }

    /**
     * Get address
     *
     * @return Address
     */
    public String
        getAddress()
    {
	return m_addr;
    }

    /**
     * Get address type.
     *
     * @return Address type.
     */
    public String
        getAddressType()
    {
	return m_addrtype;
    }

    /**
     * Get net type
     *
     * @return Net type
     */
    public String
        getNetType()
    {
	return m_nettype;
    }

    /**
     * Set the address
     *
     * @param addr Address.
     * @exception IllegalArgumentException Null address.
     */
    public void
        setAddress(String addr)
    throws IllegalArgumentException
    {
	// Set the address before the first encode. The built body, for example "IN IP4 host", is
	// cached, and later setter calls do not rebuild it.
	if (null == addr)
	    throw new IllegalArgumentException ("ConnectionField::setAddress: null addr");
	
	m_addr = addr;

	return;
    }

    /**
     * Set the address type
     *
     * @param addrtype Address type.
     * @exception IllegalArgumentException Null address type.
     */
    public void
        setAddressType(String addrtype)
    throws IllegalArgumentException
    {
	if (null == addrtype)
	    throw new IllegalArgumentException ("ConnectionField::setAddressType: null addrtype");
	
	m_addrtype = addrtype;

	return;
    }

    /**
     * Set the net type
     *
     * @param nettype Net type.
     * @exception IllegalArgumentException Null nettype.
     */
    public void
        setNetType(String nettype)
    throws IllegalArgumentException
    {
	if (null == nettype)
	    throw new IllegalArgumentException ("ConnectionField::setNetType: null nettype");
	
	m_nettype = nettype;

	return;
    }
}
