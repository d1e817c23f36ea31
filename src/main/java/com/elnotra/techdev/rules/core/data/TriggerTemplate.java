package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-kласс для triggerTemplate complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "triggerTemplate", propOrder = {
    "inputs"
})
public class TriggerTemplate
    extends Endpoint
{

    // propOrder covers elements only, and inputs is the sole element, so the attributes below are
    // not part of it. Here required = true only marks the element as required in the schema,
    // because unmarshalling without validation does not enforce it, so inputs can still be null.
    @XmlElement(required = true)
    protected Inputs inputs;
    // cvCategory through id are attributes with explicit XML names, and any that are absent stay
    // null.
    @XmlAttribute(name = "cvCategory")
    protected String cvCategory;
    @XmlAttribute(name = "cvTriggerType")
    protected String cvTriggerType;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "excludeActionIds")
    protected String excludeActionIds;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Возвращает значение свойства cvCategory.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getCvCategory() {
        return cvCategory;
    }

    /**
     * Возвращает значение свойства cvTriggerType.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getCvTriggerType() {
        return cvTriggerType;
    }

    /**
     * Возвращает значение свойства description.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Возвращает значение свойства excludeActionIds.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getExcludeActionIds() {
        return excludeActionIds;
    }

    /**
     * Возвращает значение свойства id.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Возвращает значение свойства inputs.
     * 
     * @return
     *     возможный объект:
     *     {@link Inputs }
     *     
     */
    public Inputs getInputs() {
        // This returns the field as it is, and unlike the list getters in this package it does not
        // create an empty object when the field is null.
        return inputs;
    }

    /**
     * Задает значение свойства cvCategory.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setCvCategory(String value) {
        this.cvCategory = value;
    }

    /**
     * Задает значение свойства cvTriggerType.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setCvTriggerType(String value) {
        this.cvTriggerType = value;
    }

    /**
     * Задает значение свойства description.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Задает значение свойства excludeActionIds.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setExcludeActionIds(String value) {
        this.excludeActionIds = value;
    }

    /**
     * Задает значение свойства id.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Задает значение свойства inputs.
     * 
     * @param value
     *     допустимый объект:
     *     {@link Inputs }
     *     
     */
    public void setInputs(Inputs value) {
        // A null value leaves the inputs element out of the marshalled output, even though the
        // schema marks it as required.
        this.inputs = value;
    }

}
