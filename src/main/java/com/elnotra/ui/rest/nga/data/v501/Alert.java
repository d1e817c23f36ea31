package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * One alert rule. Object fields stay null until set; id is an int and reads 0 when never assigned,
 * so 0 cannot mark a missing id.
 */
@SuppressWarnings("compile")
public class Alert
    extends Endpoint
{

    protected Action action;
    protected String cameraInstance;
    protected String customText;
    protected String description;
    /**
     * Null until set; unlike the list getters, getDisposition() does not create it, so check it
     * before calling getDispositionType().
     */
    protected Disposition disposition;
    protected int id;
    protected Schedule schedule;
    protected String triggerInstance;
    protected String triggerMediaType;
    /**
     * Held by reference; changes made through getTriggerModes() show in this alert.
     */
    protected Modes triggerModes;
    protected String triggerValue;
    /**
     * Stored as the enum; the wire value comes from AlertType.value(), e.g. SYSTEM_TROUBLE maps to
     * "system_trouble".
     */
    protected AlertType type;

    /**
     * Gets the value of the action property.
     *
     * @return possible object is
     * {@link Action }
     */
    public Action getAction()
    {
        // Returns the stored reference, not a copy; edits made through it change this alert.
        return action;
    }

    /**
     * Gets the value of the cameraInstance property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCameraInstance()
    {
        return cameraInstance;
    }

    /**
     * Gets the value of the customText property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCustomText()
    {
        return customText;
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
     * Gets the value of the disposition property.
     *
     * @return possible object is
     * {@link Disposition }
     */
    public Disposition getDisposition()
    {
        return disposition;
    }

    /**
     * Gets the value of the id property.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Gets the value of the schedule property.
     *
     * @return possible object is
     * {@link Schedule }
     */
    public Schedule getSchedule()
    {
        // May return null; no default schedule is created here.
        return schedule;
    }

    /**
     * Gets the value of the triggerInstance property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTriggerInstance()
    {
        return triggerInstance;
    }

    /**
     * Gets the value of the triggerMediaType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTriggerMediaType()
    {
        return triggerMediaType;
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
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link AlertType }
     */
    public AlertType getType()
    {
        // Null when never set, so a switch on it needs a null check first.
        return type;
    }

    /**
     * Sets the value of the action property.
     *
     * @param value allowed object is
     * {@link Action }
     */
    public void setAction(Action value)
    {
        // Keeps the caller's object, so later changes the caller makes to it also show here.
        this.action = value;
    }

    /**
     * Sets the value of the cameraInstance property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setCameraInstance(String value)
    {
        this.cameraInstance = value;
    }

    /**
     * Sets the value of the customText property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setCustomText(String value)
    {
        this.customText = value;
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
     * Sets the value of the disposition property.
     *
     * @param value allowed object is
     * {@link Disposition }
     */
    public void setDisposition(Disposition value)
    {
        this.disposition = value;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(int value)
    {
        // Any int is accepted, including 0 and negatives; nothing here checks uniqueness.
        this.id = value;
    }

    /**
     * Sets the value of the schedule property.
     *
     * @param value allowed object is
     * {@link Schedule }
     */
    public void setSchedule(Schedule value)
    {
        this.schedule = value;
    }

    /**
     * Sets the value of the triggerInstance property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTriggerInstance(String value)
    {
        this.triggerInstance = value;
    }

    /**
     * Sets the value of the triggerMediaType property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTriggerMediaType(String value)
    {
        this.triggerMediaType = value;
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
     * Sets the value of the triggerValue property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTriggerValue(String value)
    {
        this.triggerValue = value;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     * {@link AlertType }
     */
    public void setType(AlertType value)
    {
        // Null is accepted and clears the type.
        this.type = value;
    }

    /**
     * Wrapper around the list of DispositionType values for the alert.
     */
    @SuppressWarnings("compile")
    public static class Disposition
    {

        protected java.util.List<DispositionType> dispositionType;

        /**
         * Gets the value of the dispositionType property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the dispositionType property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <p/>
         * <pre>
         *    getDispositionType().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link DispositionType }
         */
        public java.util.List<DispositionType> getDispositionType()
        {
            // Created on first access, so it is never null; an empty disposition and an unset one
            // differ only in whether disposition itself is null.
            if (dispositionType == null) {
                dispositionType = new ArrayList<DispositionType>();
            }
            return dispositionType;
        }

    }

}
