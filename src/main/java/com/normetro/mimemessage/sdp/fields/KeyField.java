package com.normetro.mimemessage.sdp.fields;

public class KeyField extends SDPField
{
    /**
     * Keyword for this field.
     */
    public static final String	NAME = "k";

    /**
     * Raw field value
     */
    private String		m_field;
    private String		m_method, m_key, m_uri;

    /**
     * Create new field with no content
     */
    public KeyField()
    {
	super (NAME);
    }

    /**
     * Create new field with raw content.
     * @param body Field body.
     */
    public KeyField (String body)
    {
	super (NAME);

	m_field = body;
    }

    /**
     * Provide body text for this field.
     *
     * @return Body text for field.
     */
    protected String
        encodeBody()
    {
	// If we have the field, then we are done
	if (null != m_field)
	    return m_field;

	// Create new key field
	StringBuilder sb = new StringBuilder();
	// Without a key, the body is the method alone, except that the "uri" method with a URI gives
	// "uri:" and the URI. With a key, method "base64" and key "abc" give "base64:abc".
	sb.append(m_method);
	if (null != m_key || (m_method.equals("uri") && null != m_uri)) {
	    sb.append(":");
	    // Only the "uri" method puts the URI before the key: "uri:", then the URI, a space and the
	    // key.
	    if (m_method.equals("uri")) {
		sb.append(m_uri);
		if (null != m_key)
		    sb.append(" ");
	    }
	    if (null != m_key)
		sb.append(m_key);
	}

	// Cached, so later setter calls do not rebuild it. setKey accepts null, which leaves out the
	// key part.
	m_field = sb.toString();

	// Return result
	return m_field;
    }

    /**
     * Get key.
     *
     * @return Key.
     */
    public String
        getKey()
    {
	return m_key;
    }

    /**
     * Get method
     *
     * @return Method
     */
    public String
        getMethod()
    {
	return m_method;
    }

    /**
     * Get URI.
     *
     * @return URI.
     */
    public String
        getURI()
    {
	return m_uri;
    }

    /**
     * Set key
     *
     * @param key Key.
     */
    public void
        setKey(String key)
    {
	m_key = key;

	return;
    }

    /**
     * Set method
     *
     * @param method Key method.
     * @exception IllegalArgumentException Null method.
     */
    public void
        setMethod(String method)
    throws IllegalArgumentException
    {
	if (null == method)
	    throw new IllegalArgumentException ("KeyField.setMethod: null method");
	
	m_method = method;

	return;
    }

    /**
     * Set URI.
     *
     * @param URI URI for method.
     * @exception IllegalArgumentException Null URI
     */
    public void
        setURI(String URI)
    throws IllegalArgumentException
    {
	if (null == URI)
	    throw new IllegalArgumentException ("KeyField.setURI: null URI");
	
	m_uri = URI;

	return;
    }
}
