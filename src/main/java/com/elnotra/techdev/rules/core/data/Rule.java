package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means enabled and valid are written as stored, not as isEnabled and isValid report
 * them. A null field writes no attribute even though the getter returns true.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rule", propOrder = {
    "conditionals"
})
public class Rule
    extends Endpoint
{

    // Required for the schema only. An unmarshalled rule with no conditionals element leaves this
    // null, so getConditionals may return null.
    @XmlElement(required = true)
    protected Conditionals conditionals;
    @XmlAttribute(name = "days")
    protected String days;
    // Named _default because default is a Java keyword. The XML attribute is still default.
    @XmlAttribute(name = "default")
    protected Boolean _default;
    @XmlAttribute(name = "description")
    protected String description;
    // enabled and valid have defaults applied only in their getters. The stored field can still be
    // null.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    // Held as Longs with no unit or range check here. This class does not relate startTime to
    // endTime, so any ordering between them is left to callers.
    @XmlAttribute(name = "endTime")
    protected Long endTime;
    @XmlAttribute(name = "endType")
    protected TimeType endType;
    @XmlAttribute(name = "executionSource")
    protected String executionSource;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "modes")
    protected String modes;
    @XmlAttribute(name = "readOnly")
    protected Boolean readOnly;
    @XmlAttribute(name = "startTime")
    protected Long startTime;
    @XmlAttribute(name = "startType")
    protected TimeType startType;
    @XmlAttribute(name = "templateId")
    protected String templateId;
    @XmlAttribute(name = "valid")
    protected Boolean valid;

    /**
     * Gets the value of the conditionals property.
     * 
     * @return
     *     possible object is
     *     {@link Conditionals }
     *     
     */
    public Conditionals getConditionals() {
        return conditionals;
    }

    /**
     * Gets the value of the days property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDays() {
        return days;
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
     * Gets the value of the endTime property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getEndTime() {
        return endTime;
    }

    /**
     * Gets the value of the endType property.
     * 
     * @return
     *     possible object is
     *     {@link TimeType }
     *     
     */
    public TimeType getEndType() {
        return endType;
    }

    /**
     * Gets the value of the executionSource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExecutionSource() {
        return executionSource;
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
     * Gets the value of the modes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModes() {
        return modes;
    }

    /**
     * Gets the value of the startTime property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * Gets the value of the startType property.
     * 
     * @return
     *     possible object is
     *     {@link TimeType }
     *     
     */
    public TimeType getStartType() {
        return startType;
    }

    /**
     * Gets the value of the templateId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDefault() {
        // Unlike isEnabled, no default is applied here. An absent default attribute yields null.
        return _default;
    }

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEnabled() {
        // An absent enabled attribute counts as enabled. For example, setEnabled(null) gives true,
        // and setEnabled(false) gives false. Returns primitive boolean, so callers never see null.
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    /**
     * Gets the value of the readOnly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isReadOnly() {
        // May return null when the attribute was absent, unlike isEnabled and isValid.
        return readOnly;
    }

    /**
     * Gets the value of the valid property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isValid() {
        // Same rule as isEnabled: a null valid counts as valid, so only an explicit false makes
        // this return false.
        if (valid == null) {
            return true;
        } else {
            return valid;
        }
    }

    /**
     * Sets the value of the conditionals property.
     * 
     * @param value
     *     allowed object is
     *     {@link Conditionals }
     *     
     */
    public void setConditionals(Conditionals value) {
        this.conditionals = value;
    }

    /**
     * Sets the value of the days property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDays(String value) {
        this.days = value;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDefault(Boolean value) {
        this._default = value;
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
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        // null clears the stored value. isEnabled then reports true, and the enabled attribute is
        // left out of the output.
        this.enabled = value;
    }

    /**
     * Sets the value of the endTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setEndTime(Long value) {
        this.endTime = value;
    }

    /**
     * Sets the value of the endType property.
     * 
     * @param value
     *     allowed object is
     *     {@link TimeType }
     *     
     */
    public void setEndType(TimeType value) {
        this.endType = value;
    }

    /**
     * Sets the value of the executionSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExecutionSource(String value) {
        this.executionSource = value;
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
     * Sets the value of the modes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModes(String value) {
        this.modes = value;
    }

    /**
     * Sets the value of the readOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadOnly(Boolean value) {
        this.readOnly = value;
    }

    /**
     * Sets the value of the startTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setStartTime(Long value) {
        this.startTime = value;
    }

    /**
     * Sets the value of the startType property.
     * 
     * @param value
     *     allowed object is
     *     {@link TimeType }
     *     
     */
    public void setStartType(TimeType value) {
        this.startType = value;
    }

    /**
     * Sets the value of the templateId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTemplateId(String value) {
        this.templateId = value;
    }

    /**
     * Sets the value of the valid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setValid(Boolean value) {
        // null clears the stored value. isValid then reports true, while the marshalled rule has
        // no valid attribute.
        this.valid = value;
    }

}
