package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Output element order follows propOrder. Only inputs is an element; attributes are not listed. A
 * new element field must be added to propOrder, or creating the JAXBContext fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionTemplate", propOrder = {
    "inputs"
})
public class ActionTemplate
    extends Endpoint
{

    // required=true shapes the schema only. Without schema validation, a document lacking inputs
    // still unmarshals and leaves this field null, so getInputs may return null.
    @XmlElement(required = true)
    protected Inputs inputs;
    // Held as a Long, unlike the string attributes, so its attribute text is converted as a long
    // number. null means the attribute is absent.
    @XmlAttribute(name = "cvActionId")
    protected Long cvActionId;
    @XmlAttribute(name = "cvTarget")
    protected String cvTarget;
    @XmlAttribute(name = "cvType")
    protected String cvType;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "excludeTriggerIds")
    protected String excludeTriggerIds;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the cvActionId property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getCvActionId() {
        return cvActionId;
    }

    /**
     * Gets the value of the cvTarget property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCvTarget() {
        return cvTarget;
    }

    /**
     * Gets the value of the cvType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCvType() {
        return cvType;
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
     * Gets the value of the excludeTriggerIds property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExcludeTriggerIds() {
        return excludeTriggerIds;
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
        // Returns the held Inputs object itself. Changes made through it appear in the next
        // marshalled output.
        return inputs;
    }

    /**
     * Sets the value of the cvActionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCvActionId(Long value) {
        this.cvActionId = value;
    }

    /**
     * Sets the value of the cvTarget property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCvTarget(String value) {
        this.cvTarget = value;
    }

    /**
     * Sets the value of the cvType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCvType(String value) {
        this.cvType = value;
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
     * Sets the value of the excludeTriggerIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExcludeTriggerIds(String value) {
        this.excludeTriggerIds = value;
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

}
