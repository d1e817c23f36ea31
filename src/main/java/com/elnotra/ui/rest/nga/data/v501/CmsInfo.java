package com.elnotra.ui.rest.nga.data.v501;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * All fields are nullable references; the two Boolean flags are three-valued, with null meaning
 * the value was never set.
 */
@SuppressWarnings("compile")
public class CmsInfo
    extends Endpoint
{

    protected String cmsBillingId;
    protected String cmsId;
    protected EmergencyContacts emergencyContacts;
    protected Boolean monitored;
    /**
     * XMLGregorianCalendar is mutable and is held and returned by reference, so a caller changing
     * the returned object changes this record.
     */
    protected XMLGregorianCalendar permitExpirationDate;
    protected String permitNumber;
    protected Boolean permitRequired;
    protected String primaryLanguage;
    /**
     * A plain String, stored and returned as given, with no masking here.
     */
    protected String secretWord;
    protected String specialInstruction;

    /**
     * Gets the value of the cmsBillingId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCmsBillingId()
    {
        return cmsBillingId;
    }

    /**
     * Gets the value of the cmsId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCmsId()
    {
        return cmsId;
    }

    /**
     * Gets the value of the emergencyContacts property.
     *
     * @return possible object is
     * {@link EmergencyContacts }
     */
    public EmergencyContacts getEmergencyContacts()
    {
        return emergencyContacts;
    }

    /**
     * Gets the value of the permitExpirationDate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getPermitExpirationDate()
    {
        // May be null; call toGregorianCalendar() on it only after a null check.
        return permitExpirationDate;
    }

    /**
     * Gets the value of the permitNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPermitNumber()
    {
        return permitNumber;
    }

    /**
     * Gets the value of the primaryLanguage property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryLanguage()
    {
        return primaryLanguage;
    }

    /**
     * Gets the value of the secretWord property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSecretWord()
    {
        return secretWord;
    }

    /**
     * Gets the value of the specialInstruction property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSpecialInstruction()
    {
        return specialInstruction;
    }

    /**
     * Gets the value of the monitored property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isMonitored()
    {
        // Returns Boolean, not boolean, so if (isMonitored()) throws NullPointerException when
        // unset; Boolean.TRUE.equals(isMonitored()) treats null as false.
        return monitored;
    }

    /**
     * Gets the value of the permitRequired property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isPermitRequired()
    {
        // Same three-valued rule as isMonitored(); handle null before unboxing.
        return permitRequired;
    }

    /**
     * Sets the value of the cmsBillingId property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setCmsBillingId(String value)
    {
        this.cmsBillingId = value;
    }

    /**
     * Sets the value of the cmsId property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setCmsId(String value)
    {
        this.cmsId = value;
    }

    /**
     * Sets the value of the emergencyContacts property.
     *
     * @param value allowed object is
     * {@link EmergencyContacts }
     */
    public void setEmergencyContacts(EmergencyContacts value)
    {
        // Keeps the caller's object rather than a copy, so later edits to it show here.
        this.emergencyContacts = value;
    }

    /**
     * Sets the value of the monitored property.
     *
     * @param value allowed object is
     * {@link Boolean }
     */
    public void setMonitored(Boolean value)
    {
        // Null is allowed and returns the flag to unset.
        this.monitored = value;
    }

    /**
     * Sets the value of the permitExpirationDate property.
     *
     * @param value allowed object is
     * {@link XMLGregorianCalendar }
     */
    public void setPermitExpirationDate(XMLGregorianCalendar value)
    {
        this.permitExpirationDate = value;
    }

    /**
     * Sets the value of the permitNumber property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setPermitNumber(String value)
    {
        this.permitNumber = value;
    }

    /**
     * Sets the value of the permitRequired property.
     *
     * @param value allowed object is
     * {@link Boolean }
     */
    public void setPermitRequired(Boolean value)
    {
        // Nothing here ties this flag to permitNumber or permitExpirationDate; each is set on its
        // own.
        this.permitRequired = value;
    }

    /**
     * Sets the value of the primaryLanguage property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setPrimaryLanguage(String value)
    {
        this.primaryLanguage = value;
    }

    /**
     * Sets the value of the secretWord property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSecretWord(String value)
    {
        this.secretWord = value;
    }

    /**
     * Sets the value of the specialInstruction property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSpecialInstruction(String value)
    {
        this.specialInstruction = value;
    }

}
