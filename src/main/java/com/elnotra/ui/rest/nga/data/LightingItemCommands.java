package com.elnotra.ui.rest.nga.data;

/**
 * Commands on a lighting item, added to the inherited item commands. lightBoolean is a plain
 * Command with no parameters of its own, lightDimmer carries a level range, and
 * changeRuleSwitchSchedule has its own type. Each stays null until set, so an item can hold any
 * subset.
 */
public class LightingItemCommands
    extends GroupObjectItemCommands
{

    protected ChangeRuleSwitchSchedule changeRuleSwitchSchedule;
    protected Command lightBoolean;
    protected LightingItemCommandLightDimmer lightDimmer;

    /**
     * Gets the value of the changeRuleSwitchSchedule property.
     * 
     * @return
     *     possible object is
     *     {@link ChangeRuleSwitchSchedule }
     *     
     */
    public ChangeRuleSwitchSchedule getChangeRuleSwitchSchedule() {
        return changeRuleSwitchSchedule;
    }

    /**
     * Gets the value of the lightBoolean property.
     * 
     * @return
     *     possible object is
     *     {@link Command }
     *     
     */
    public Command getLightBoolean() {
        return lightBoolean;
    }

    /**
     * Gets the value of the lightDimmer property.
     * 
     * @return
     *     possible object is
     *     {@link LightingItemCommandLightDimmer }
     *     
     */
    public LightingItemCommandLightDimmer getLightDimmer() {
        return lightDimmer;
    }

    /**
     * Sets the value of the changeRuleSwitchSchedule property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChangeRuleSwitchSchedule }
     *     
     */
    public void setChangeRuleSwitchSchedule(ChangeRuleSwitchSchedule value) {
        this.changeRuleSwitchSchedule = value;
    }

    /**
     * Sets the value of the lightBoolean property.
     * 
     * @param value
     *     allowed object is
     *     {@link Command }
     *     
     */
    public void setLightBoolean(Command value) {
        this.lightBoolean = value;
    }

    /**
     * Sets the value of the lightDimmer property.
     * 
     * @param value
     *     allowed object is
     *     {@link LightingItemCommandLightDimmer }
     *     
     */
    public void setLightDimmer(LightingItemCommandLightDimmer value) {
        this.lightDimmer = value;
    }

}
