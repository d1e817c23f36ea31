package com.elnotra.ui.rest.nga.data.v501;

/**
 * Records who caused something and whom it targeted. All fields are nullable, and no setter here
 * checks one field against another.
 */
@SuppressWarnings("compile")
public class Cause {

    /**
     * Free text rather than an enum, so any string is kept.
     */
    protected String accessType;
    /**
     * Ids and names are separate fields; setting one does not fill in the other.
     */
    protected String byUserId;
    protected String byUserName;
    /**
     * byUserType and targetUserType share CauseType but are set independently; a null in one says
     * nothing about the other.
     */
    protected CauseType byUserType;
    protected String clientName;
    /**
     * Kept as a plain String; nothing here parses or validates the address format.
     */
    protected String ipAddress;
    protected String targetUserId;
    protected String targetUserName;
    protected CauseType targetUserType;

    /**
     * Gets the value of the accessType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccessType() {
        return accessType;
    }

    /**
     * Gets the value of the byUserId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getByUserId() {
        return byUserId;
    }

    /**
     * Gets the value of the byUserName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getByUserName() {
        return byUserName;
    }

    /**
     * Gets the value of the byUserType property.
     *
     * @return possible object is
     * {@link CauseType }
     */
    public CauseType getByUserType() {
        // May be null; compare with == or check for null before calling value() on it.
        return byUserType;
    }

    /**
     * Gets the value of the clientName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * Gets the value of the ipAddress property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Gets the value of the targetUserId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTargetUserId() {
        return targetUserId;
    }

    /**
     * Gets the value of the targetUserName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTargetUserName() {
        return targetUserName;
    }

    /**
     * Gets the value of the targetUserType property.
     *
     * @return possible object is
     * {@link CauseType }
     */
    public CauseType getTargetUserType() {
        return targetUserType;
    }

    /**
     * Sets the value of the accessType property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setAccessType(String value) {
        this.accessType = value;
    }

    /**
     * Sets the value of the byUserId property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setByUserId(String value) {
        this.byUserId = value;
    }

    /**
     * Sets the value of the byUserName property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setByUserName(String value) {
        this.byUserName = value;
    }

    /**
     * Sets the value of the byUserType property.
     *
     * @param value allowed object is
     * {@link CauseType }
     */
    public void setByUserType(CauseType value) {
        this.byUserType = value;
    }

    /**
     * Sets the value of the clientName property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setClientName(String value) {
        this.clientName = value;
    }

    /**
     * Sets the value of the ipAddress property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setIpAddress(String value) {
        // Stored as given, including null or an empty string.
        this.ipAddress = value;
    }

    /**
     * Sets the value of the targetUserId property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTargetUserId(String value) {
        this.targetUserId = value;
    }

    /**
     * Sets the value of the targetUserName property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTargetUserName(String value) {
        this.targetUserName = value;
    }

    /**
     * Sets the value of the targetUserType property.
     *
     * @param value allowed object is
     * {@link CauseType }
     */
    public void setTargetUserType(CauseType value) {
        // Null is accepted and leaves the target type unset.
        this.targetUserType = value;
    }

}
