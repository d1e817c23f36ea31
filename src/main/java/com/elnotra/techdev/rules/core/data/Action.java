package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: JAXB reads and writes these fields directly. The getters and setters below are
 * never called during marshalling or unmarshalling, so logic added to them does not change the
 * XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action")
public class Action
    extends Endpoint
{

    /**
     * Every property of this class is an XML attribute. A null field means the attribute is absent
     * and is not written. Wrapper types let an absent value be told apart from false or zero.
     */
    @XmlAttribute(name = "block")
    protected Boolean block;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "id")
    protected String id;
    /**
     * Held as one attribute string. This class does no splitting or parsing of its content.
     */
    @XmlAttribute(name = "inputs")
    protected String inputs;
    /**
     * Kept as a single attribute string, like inputs. Any list structure inside it is left to the
     * caller.
     */
    @XmlAttribute(name = "instanceIds")
    protected String instanceIds;
    @XmlAttribute(name = "localVariableComparisonType")
    protected String localVariableComparisonType;
    @XmlAttribute(name = "localVariableName")
    protected String localVariableName;
    @XmlAttribute(name = "localVariableTargetValue")
    protected String localVariableTargetValue;
    @XmlAttribute(name = "mediaType")
    protected String mediaType;
    /**
     * Read as a long with no unit or range enforced here. Any long value, negative included, is
     * kept exactly as given.
     */
    @XmlAttribute(name = "sleepAfter")
    protected Long sleepAfter;
    @XmlAttribute(name = "sleepBefore")
    protected Long sleepBefore;
    @XmlAttribute(name = "tagExceptions")
    protected String tagExceptions;
    /**
     * tags and tagExceptions are separate attribute strings. This class does not compare them or
     * split them into items.
     */
    @XmlAttribute(name = "tags")
    protected String tags;
    @XmlAttribute(name = "targetType")
    protected String targetType;
    @XmlAttribute(name = "templateId")
    protected String templateId;
    /**
     * toggle and toggleForce are independent wrapper Booleans. Either may be null while the other
     * is set.
     */
    @XmlAttribute(name = "toggle")
    protected Boolean toggle;
    @XmlAttribute(name = "toggleForce")
    protected Boolean toggleForce;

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
     *     {@link String }
     *     
     */
    public String getInputs() {
        return inputs;
    }

    /**
     * Gets the value of the instanceIds property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstanceIds() {
        return instanceIds;
    }

    /**
     * Gets the value of the localVariableComparisonType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalVariableComparisonType() {
        return localVariableComparisonType;
    }

    /**
     * Gets the value of the localVariableName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalVariableName() {
        return localVariableName;
    }

    /**
     * Gets the value of the localVariableTargetValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalVariableTargetValue() {
        return localVariableTargetValue;
    }

    /**
     * Gets the value of the mediaType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * Gets the value of the sleepAfter property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getSleepAfter() {
        return sleepAfter;
    }

    /**
     * Gets the value of the sleepBefore property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getSleepBefore() {
        return sleepBefore;
    }

    /**
     * Gets the value of the tagExceptions property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTagExceptions() {
        return tagExceptions;
    }

    /**
     * Gets the value of the tags property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTags() {
        return tags;
    }

    /**
     * Gets the value of the targetType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetType() {
        return targetType;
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
     * Gets the value of the block property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isBlock() {
        // Returns the wrapper, so it is null when the attribute was absent, and unboxing it
        // directly throws NullPointerException. Standard JavaBeans introspection does not treat an
        // is-prefixed method returning Boolean as a getter.
        return block;
    }

    /**
     * Gets the value of the toggle property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isToggle() {
        return toggle;
    }

    /**
     * Gets the value of the toggleForce property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isToggleForce() {
        return toggleForce;
    }

    /**
     * Sets the value of the block property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setBlock(Boolean value) {
        // Passing null removes the block attribute from the next marshalled output.
        this.block = value;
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
     *     {@link String }
     *     
     */
    public void setInputs(String value) {
        this.inputs = value;
    }

    /**
     * Sets the value of the instanceIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstanceIds(String value) {
        this.instanceIds = value;
    }

    /**
     * Sets the value of the localVariableComparisonType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalVariableComparisonType(String value) {
        this.localVariableComparisonType = value;
    }

    /**
     * Sets the value of the localVariableName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalVariableName(String value) {
        this.localVariableName = value;
    }

    /**
     * Sets the value of the localVariableTargetValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalVariableTargetValue(String value) {
        this.localVariableTargetValue = value;
    }

    /**
     * Sets the value of the mediaType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMediaType(String value) {
        this.mediaType = value;
    }

    /**
     * Sets the value of the sleepAfter property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setSleepAfter(Long value) {
        // null leaves sleepAfter out of the output. There is no fallback value here.
        this.sleepAfter = value;
    }

    /**
     * Sets the value of the sleepBefore property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setSleepBefore(Long value) {
        this.sleepBefore = value;
    }

    /**
     * Sets the value of the tagExceptions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTagExceptions(String value) {
        this.tagExceptions = value;
    }

    /**
     * Sets the value of the tags property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTags(String value) {
        this.tags = value;
    }

    /**
     * Sets the value of the targetType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetType(String value) {
        this.targetType = value;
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
     * Sets the value of the toggle property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setToggle(Boolean value) {
        this.toggle = value;
    }

    /**
     * Sets the value of the toggleForce property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setToggleForce(Boolean value) {
        this.toggleForce = value;
    }

}
