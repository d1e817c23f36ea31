package com.normetro.mimemessage.sdp.fields;

public class InformationField extends SDPField
{
    /**
     * Keyword for this field.
     */
    public static final String	NAME = "i";

    /**
     * Raw field value
     */
    private String		m_information;

    /**
     * Create new field with no content
     */
    public InformationField()
    {
	super (NAME);
    }

    /**
     * Create new field with raw content.
     * @param information Field body.
     */
    public InformationField (String information)
    {
	super (NAME);

	m_information = information;
    }

    /**
     * Provide body text for this field.
     *
     * @return Body text for field.
     */
    protected String
        encodeBody()
    {
	// The raw text is the whole body. It is null until set through the constructor or
	// setInformation, and the setter rejects null.
	return m_information;
    }

    /**
     * Get information.
     * @return Information
     */
    public String
        getInformation()
    {
	return m_information;
    }

    /**
     * Set information.
     * @param information Information.
     * @exception IllegalArgumentException Null information.
     */
    public void
        setInformation(String information)
    throws IllegalArgumentException
    {
	if (null == information)
	    throw new IllegalArgumentException ("InformationField::setInformation: null information");
	
	m_information = information;

	return;
    }
}
