package com.elnotra.ui.rest.nga.data.v501;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A single consent record; all three fields are nullable and set independently.
 */
@SuppressWarnings("compile")
public class Consent
{

    protected String by;
    /**
     * A mutable XMLGregorianCalendar held by reference; changing the object returned by
     * getTimestamp() changes this record.
     */
    protected XMLGregorianCalendar timestamp;
    /**
     * Kept as text, so versions compare as strings, not as numbers: "10" sorts before "9".
     */
    protected String version;

    /**
     * Gets the value of the by property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBy()
    {
        return by;
    }

    /**
     * Gets the value of the timestamp property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getTimestamp()
    {
        return timestamp;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Sets the value of the by property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setBy(String value)
    {
        this.by = value;
    }

    /**
     * Sets the value of the timestamp property.
     *
     * @param value allowed object is
     * {@link XMLGregorianCalendar }
     */
    public void setTimestamp(XMLGregorianCalendar value)
    {
        this.timestamp = value;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setVersion(String value)
    {
        this.version = value;
    }

}
