package com.normetro.mimemessage.sdp.fields;

/**
 * Class for extension field.
 */
public class ExtensionField extends SDPField
{
    /**
     * Raw field value
     */
    private String		m_value;

    /**
     * Create new field with no content
     */
    public ExtensionField(String name)
    {
	super (name);
    }

    /**
     * Provide encoded value for this field.  It is the piece
     * after the "=".
     *
     * @return Encoded value for field.
     */
    protected String
        encodeBody()
    {
	// If already have value, then just return it
	if (null != m_value) {
	    return m_value;
	}

	// Encode the header normally and fetch value.
	String header;
	// With no value set, only the name and '=' are there (encode() would call back here), so the
	// trimmed text after the first '=' is empty. If that throws, null is returned.
	try {
	    header = m_name + "=";
	} catch (Exception e) {
	    return null;
	}
	StringBuilder sb = new StringBuilder(header);
	while (sb.length() > 0 && sb.charAt(0) != '=') {
	    sb.deleteCharAt(0);
	}

	// Remove "=" and store value.
	sb.deleteCharAt(0);
	// Cached, so later calls return it directly.
	m_value = sb.toString().trim();

	// Return encoded body.
	return m_value;
    }

    /**
     * Set value.  This should be set in the dialect to the value
     * associated with the extension field.
     *
     * @param value Value of extension.
     * @exception IllegalArgumentException Null value.
     */
    public void
        setValue(String value)
    throws IllegalArgumentException
    {
	if (null == value)
	{
	    throw new IllegalArgumentException ("ExtensionField::setValue: null value");
	}
	
	m_value = value;
    }
}
