package com.elnotra.ui.rest.nga.data;

/**
 * State of one lighting item, added to the inherited item state.
 */
public class LightingItemState
    extends GroupObjectItemState
{

    /**
     * level is a boxed Float and may be null. Unboxing it without a check throws
     * NullPointerException.
     */
    protected Float level;
    protected String longUnitTxt;
    /**
     * onOrOff is free text, not a boolean. Compare it as a string and allow for null.
     */
    protected String onOrOff;
    /**
     * quickRules is a primitive boolean, so unlike the other fields it has no unset state and
     * reads false by default.
     */
    protected boolean quickRules;
    protected RuleSwitchSchedule ruleSwitchSchedule;
    /**
     * shortUnitTxt and longUnitTxt are separate strings, and setting one does not fill the other.
     */
    protected String shortUnitTxt;

    /**
     * Gets the value of the level property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getLevel() {
        return level;
    }

    /**
     * Gets the value of the longUnitTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLongUnitTxt() {
        return longUnitTxt;
    }

    /**
     * Gets the value of the onOrOff property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOnOrOff() {
        return onOrOff;
    }

    /**
     * Gets the value of the ruleSwitchSchedule property.
     * 
     * @return
     *     possible object is
     *     {@link RuleSwitchSchedule }
     *     
     */
    public RuleSwitchSchedule getRuleSwitchSchedule() {
        return ruleSwitchSchedule;
    }

    /**
     * Gets the value of the shortUnitTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShortUnitTxt() {
        return shortUnitTxt;
    }

    /**
     * Gets the value of the quickRules property.
     * 
     */
    public boolean isQuickRules() {
        return quickRules;
    }

    /**
     * Sets the value of the level property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setLevel(Float value) {
        this.level = value;
    }

    /**
     * Sets the value of the longUnitTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLongUnitTxt(String value) {
        this.longUnitTxt = value;
    }

    /**
     * Sets the value of the onOrOff property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOnOrOff(String value) {
        this.onOrOff = value;
    }

    /**
     * Sets the value of the quickRules property.
     * 
     */
    public void setQuickRules(boolean value) {
        this.quickRules = value;
    }

    /**
     * Sets the value of the ruleSwitchSchedule property.
     * 
     * @param value
     *     allowed object is
     *     {@link RuleSwitchSchedule }
     *     
     */
    public void setRuleSwitchSchedule(RuleSwitchSchedule value) {
        this.ruleSwitchSchedule = value;
    }

    /**
     * Sets the value of the shortUnitTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShortUnitTxt(String value) {
        this.shortUnitTxt = value;
    }

}
