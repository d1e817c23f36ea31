package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the written order as inputs, triggerTemplates, actionTemplates. Reordering this
 * list changes the XML produced, and every element field must stay listed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conditionalTemplate", propOrder = {
    "inputs",
    "triggerTemplates",
    "actionTemplates"
})
public class ConditionalTemplate
    extends Endpoint
{

    // All three child elements are required for the schema only. Without validation, a document
    // missing one still unmarshals and leaves that field null, so each getter may return null.
    @XmlElement(required = true)
    protected Inputs inputs;
    @XmlElement(required = true)
    protected TriggerTemplates triggerTemplates;
    @XmlElement(required = true)
    protected ActionTemplates actionTemplates;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the actionTemplates property.
     * 
     * @return
     *     possible object is
     *     {@link ActionTemplates }
     *     
     */
    public ActionTemplates getActionTemplates() {
        // Returns the held container, not a copy. Edits to its list are marshalled with this
        // template.
        return actionTemplates;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the value of the inputs property.
     * 
     * @return
     *     possible object is
     *     {@link Inputs }
     *     
     */
    public Inputs getInputs() {
        return inputs;
    }

    /**
     * Gets the value of the triggerTemplates property.
     * 
     * @return
     *     possible object is
     *     {@link TriggerTemplates }
     *     
     */
    public TriggerTemplates getTriggerTemplates() {
        return triggerTemplates;
    }

    /**
     * Sets the value of the actionTemplates property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionTemplates }
     *     
     */
    public void setActionTemplates(ActionTemplates value) {
        this.actionTemplates = value;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Sets the value of the inputs property.
     * 
     * @param value
     *     allowed object is
     *     {@link Inputs }
     *     
     */
    public void setInputs(Inputs value) {
        this.inputs = value;
    }

    /**
     * Sets the value of the triggerTemplates property.
     * 
     * @param value
     *     allowed object is
     *     {@link TriggerTemplates }
     *     
     */
    public void setTriggerTemplates(TriggerTemplates value) {
        this.triggerTemplates = value;
    }

}
