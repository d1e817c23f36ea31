package com.elnotra.ui.rest.nga.data.v501;

/**
 * One automation rule. The int and long fields read 0 when never set, while the object fields read
 * null.
 */
@SuppressWarnings("compile")
public class Automation
    extends Endpoint
{

    protected Action action;
    protected String description;
    protected int id;
    protected String instance;
    protected String mediaType;
    /**
     * Null until set; getTriggerDays() does not create a Days instance.
     */
    protected Days triggerDays;
    /**
     * Neither offset is checked against the other here, so an end offset below the start offset is
     * stored unchanged.
     */
    protected long triggerEndOffset;
    protected Modes triggerModes;
    protected long triggerStartOffset;
    /**
     * Free text rather than an enum, so no value is rejected when it is set.
     */
    protected String triggerType;
    protected String triggerValue;

    /**
     * Gets the value of the action property.
     *
     * @return possible object is
     * {@link Action }
     */
    public Action getAction()
    {
        return action;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets the value of the id property.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Gets the value of the instance property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInstance()
    {
        return instance;
    }

    /**
     * Gets the value of the mediaType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMediaType()
    {
        return mediaType;
    }

    /**
     * Gets the value of the triggerDays property.
     *
     * @return possible object is
     * {@link Days }
     */
    public Days getTriggerDays()
    {
        // Returns the stored Days object; adding through its getDay() list changes this
        // automation.
        return triggerDays;
    }

    /**
     * Gets the value of the triggerEndOffset property.
     */
    public long getTriggerEndOffset()
    {
        return triggerEndOffset;
    }

    /**
     * Gets the value of the triggerModes property.
     *
     * @return possible object is
     * {@link Modes }
     */
    public Modes getTriggerModes()
    {
        return triggerModes;
    }

    /**
     * Gets the value of the triggerStartOffset property.
     */
    public long getTriggerStartOffset()
    {
        return triggerStartOffset;
    }

    /**
     * Gets the value of the triggerType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTriggerType()
    {
        return triggerType;
    }

    /**
     * Gets the value of the triggerValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTriggerValue()
    {
        return triggerValue;
    }

    /**
     * Sets the value of the action property.
     *
     * @param value allowed object is
     * {@link Action }
     */
    public void setAction(Action value)
    {
        this.action = value;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setDescription(String value)
    {
        this.description = value;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(int value)
    {
        // Any int is accepted; 0 is also what an unset id reads as.
        this.id = value;
    }

    /**
     * Sets the value of the instance property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setInstance(String value)
    {
        this.instance = value;
    }

    /**
     * Sets the value of the mediaType property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setMediaType(String value)
    {
        this.mediaType = value;
    }

    /**
     * Sets the value of the triggerDays property.
     *
     * @param value allowed object is
     * {@link Days }
     */
    public void setTriggerDays(Days value)
    {
        this.triggerDays = value;
    }

    /**
     * Sets the value of the triggerEndOffset property.
     */
    public void setTriggerEndOffset(long value)
    {
        // Stored as given, with no range check or unit conversion.
        this.triggerEndOffset = value;
    }

    /**
     * Sets the value of the triggerModes property.
     *
     * @param value allowed object is
     * {@link Modes }
     */
    public void setTriggerModes(Modes value)
    {
        this.triggerModes = value;
    }

    /**
     * Sets the value of the triggerStartOffset property.
     */
    public void setTriggerStartOffset(long value)
    {
        // Stored as given; a negative value is not rejected.
        this.triggerStartOffset = value;
    }

    /**
     * Sets the value of the triggerType property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTriggerType(String value)
    {
        this.triggerType = value;
    }

    /**
     * Sets the value of the triggerValue property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTriggerValue(String value)
    {
        // Null clears the value; no format is enforced.
        this.triggerValue = value;
    }

}
