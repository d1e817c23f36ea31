package com.normetro.mimemessage.sdp.fields;

/**
 * Stores a "b" body either as raw text or as a type and a value, for example "AS:128". The built
 * body is cached, and later setter calls do not rebuild it.
 */
public class BandwidthField extends SDPField
{
    /**
     * Keyword for this field.
     */
    public static final String	NAME = "b";

    /**
     * Raw field value
     */
    private String		m_field;
    private int		m_bandwidth;
    private String		m_bwType;

    /**
     * Create new field with no content
     */
    public BandwidthField()
    {
	super (NAME);

	// Only this constructor defaults the type to "AS". When built from raw text, getType returns
	// null until setType is called. Bandwidth starts at 0.
	m_bwType = "AS";

    }

    /**
     * Create new field with raw content.
     * @param body Field body.
     */
    public BandwidthField (String body)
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
	// if have field already, then return
	if (null != m_field)
	    return m_field;

	// Build modifier
	m_field = m_bwType + ":" + Integer.toString(m_bandwidth);

	return m_field;
    }

    /**
     * Get bandwidth.
     *
     * @return Bandwidth.
     */
    public int
        getBandwidth()
    {
	return m_bandwidth;
    }

    /**
     * Get bandwidth type.
     *
     * @return Bandwidth type.
     */
    public String
        getType()
    {
	return m_bwType;
    }

    /**
     * Set bandwidth for this session.
     *
     * @param bandwidth Bandwidth.
     * @exception IllegalArgumentException Negative bandwidth.
     */
    public void
        setBandwidth(int bandwidth)
    throws IllegalArgumentException
    {
	// Zero is allowed. Only negative values are rejected.
	if (0 > bandwidth)
	    throw new IllegalArgumentException ("BandwidthField::setBandwidth: negative bandwidth: " + bandwidth);

	m_bandwidth = bandwidth;

	return;
    }

    /**
     * Set bandwidth type.
     *
     * @param bwType
     * @exception IllegalArgumentException Null type.
     */
    public void
        setType(String bwType)
    throws IllegalArgumentException
    {
	if (null == bwType)
	    throw new IllegalArgumentException ("BandwidthField::setType: null type");
	
	m_bwType = bwType;

	return;
    }
}
