package com.elnotra.techdev.rules.core.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Extends com.elnotra.data.Input by its full name because this class takes the same simple name.
 * Inside this package, the unqualified name Input refers to this subclass.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "input")
public class Input
    extends com.elnotra.data.Input
{

    @XmlAttribute(name = "cvKey")
    protected String cvKey;
    /**
     * cvRequired and hidden are wrapper Booleans. null means the attribute was absent, which is
     * distinct from false.
     */
    @XmlAttribute(name = "cvRequired")
    protected Boolean cvRequired;
    @XmlAttribute(name = "cvType")
    protected String cvType;
    @XmlAttribute(name = "hidden")
    protected Boolean hidden;

    /**
     * Gets the value of the cvKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCvKey() {
        return cvKey;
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
     * Gets the value of the cvRequired property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCvRequired() {
        // May return null. Unboxing it in a condition throws NullPointerException when the
        // attribute was absent.
        return cvRequired;
    }

    /**
     * Gets the value of the hidden property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isHidden() {
        // No default is applied here: an absent hidden attribute gives null, not false.
        return hidden;
    }

    /**
     * Sets the value of the cvKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCvKey(String value) {
        this.cvKey = value;
    }

    /**
     * Sets the value of the cvRequired property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCvRequired(Boolean value) {
        this.cvRequired = value;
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
     * Sets the value of the hidden property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHidden(Boolean value) {
        this.hidden = value;
    }

}
