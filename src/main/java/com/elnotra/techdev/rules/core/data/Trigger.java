package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.CauseType;
import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-kласс для trigger complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trigger")
public class Trigger
    extends Endpoint
{

    /**
     * With FIELD access JAXB reads and writes these fields directly, so the getters and setters
     * below are plain accessors and any logic added to them is skipped during marshalling and
     * unmarshalling. Each field maps to an XML attribute named explicitly, so renaming a field
     * keeps the wire name, while editing a name string changes the XML format.
     */
    @XmlAttribute(name = "days")
    protected String days;
    @XmlAttribute(name = "description")
    protected String description;
    /**
     * This is a boxed Long, so a missing endTime attribute stays null rather than becoming 0, and
     * code that unboxes it must check for null first.
     */
    @XmlAttribute(name = "endTime")
    protected Long endTime;
    /**
     * This is read and written as the TimeType XML value (timeOfDay, sunrise or sunset), not as
     * the Java constant name.
     */
    @XmlAttribute(name = "endType")
    protected TimeType endType;
    @XmlAttribute(name = "id")
    protected String id;
    /**
     * This field and the other String attributes hold one raw attribute string each, and this
     * class neither splits nor validates their contents.
     */
    @XmlAttribute(name = "instanceIds")
    protected String instanceIds;
    @XmlAttribute(name = "instances")
    protected String instances;
    @XmlAttribute(name = "mediaTypes")
    protected String mediaTypes;
    @XmlAttribute(name = "modes")
    protected String modes;
    /**
     * This is boxed for the same reason as endTime, so an absent repeatInterval is null rather
     * than 0.
     */
    @XmlAttribute(name = "repeatInterval")
    protected Long repeatInterval;
    /**
     * This is paired with startType the same way endTime is paired with endType, and it is null
     * when the attribute is absent.
     */
    @XmlAttribute(name = "startTime")
    protected Long startTime;
    @XmlAttribute(name = "startType")
    protected TimeType startType;
    @XmlAttribute(name = "subType")
    protected String subType;
    @XmlAttribute(name = "tagExceptions")
    protected String tagExceptions;
    @XmlAttribute(name = "tags")
    protected String tags;
    @XmlAttribute(name = "targetComparisonTypes")
    protected String targetComparisonTypes;
    @XmlAttribute(name = "targetValues")
    protected String targetValues;
    @XmlAttribute(name = "templateId")
    protected String templateId;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "userId")
    protected String userId;
    @XmlAttribute(name = "userName")
    protected String userName;
    /**
     * This is bound as an attribute, so CauseType has to map to a simple XML value, not to an
     * element.
     */
    @XmlAttribute(name = "userType")
    protected CauseType userType;

    /**
     * Возвращает значение свойства days.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getDays() {
        return days;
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
     * Возвращает значение свойства endTime.
     * 
     * @return
     *     возможный объект:
     *     {@link Long }
     *     
     */
    public Long getEndTime() {
        // This returns null when the attribute was absent, so unboxing without a check throws
        // NullPointerException.
        return endTime;
    }

    /**
     * Возвращает значение свойства endType.
     * 
     * @return
     *     возможный объект:
     *     {@link TimeType }
     *     
     */
    public TimeType getEndType() {
        return endType;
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
     * Возвращает значение свойства instanceIds.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getInstanceIds() {
        return instanceIds;
    }

    /**
     * Возвращает значение свойства instances.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getInstances() {
        return instances;
    }

    /**
     * Возвращает значение свойства mediaTypes.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getMediaTypes() {
        return mediaTypes;
    }

    /**
     * Возвращает значение свойства modes.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getModes() {
        return modes;
    }

    /**
     * Возвращает значение свойства repeatInterval.
     * 
     * @return
     *     возможный объект:
     *     {@link Long }
     *     
     */
    public Long getRepeatInterval() {
        // This may return null, in the same way as getEndTime.
        return repeatInterval;
    }

    /**
     * Возвращает значение свойства startTime.
     * 
     * @return
     *     возможный объект:
     *     {@link Long }
     *     
     */
    public Long getStartTime() {
        // This may return null, in the same way as getEndTime.
        return startTime;
    }

    /**
     * Возвращает значение свойства startType.
     * 
     * @return
     *     возможный объект:
     *     {@link TimeType }
     *     
     */
    public TimeType getStartType() {
        return startType;
    }

    /**
     * Возвращает значение свойства subType.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getSubType() {
        return subType;
    }

    /**
     * Возвращает значение свойства tagExceptions.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getTagExceptions() {
        return tagExceptions;
    }

    /**
     * Возвращает значение свойства tags.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getTags() {
        return tags;
    }

    /**
     * Возвращает значение свойства targetComparisonTypes.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getTargetComparisonTypes() {
        return targetComparisonTypes;
    }

    /**
     * Возвращает значение свойства targetValues.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getTargetValues() {
        return targetValues;
    }

    /**
     * Возвращает значение свойства templateId.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * Возвращает значение свойства type.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Возвращает значение свойства userId.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Возвращает значение свойства userName.
     * 
     * @return
     *     возможный объект:
     *     {@link String }
     *     
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Возвращает значение свойства userType.
     * 
     * @return
     *     возможный объект:
     *     {@link CauseType }
     *     
     */
    public CauseType getUserType() {
        return userType;
    }

    /**
     * Задает значение свойства days.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setDays(String value) {
        // Setters store the value as given, with no checks, and a null value leaves that attribute
        // out of the marshalled XML.
        this.days = value;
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
     * Задает значение свойства endTime.
     * 
     * @param value
     *     допустимый объект:
     *     {@link Long }
     *     
     */
    public void setEndTime(Long value) {
        // Passing null clears endTime, and JAXB then omits the attribute when marshalling.
        this.endTime = value;
    }

    /**
     * Задает значение свойства endType.
     * 
     * @param value
     *     допустимый объект:
     *     {@link TimeType }
     *     
     */
    public void setEndType(TimeType value) {
        // Passing null clears endType, and the endType attribute is then not written.
        this.endType = value;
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
     * Задает значение свойства instanceIds.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setInstanceIds(String value) {
        this.instanceIds = value;
    }

    /**
     * Задает значение свойства instances.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setInstances(String value) {
        this.instances = value;
    }

    /**
     * Задает значение свойства mediaTypes.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setMediaTypes(String value) {
        this.mediaTypes = value;
    }

    /**
     * Задает значение свойства modes.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setModes(String value) {
        this.modes = value;
    }

    /**
     * Задает значение свойства repeatInterval.
     * 
     * @param value
     *     допустимый объект:
     *     {@link Long }
     *     
     */
    public void setRepeatInterval(Long value) {
        this.repeatInterval = value;
    }

    /**
     * Задает значение свойства startTime.
     * 
     * @param value
     *     допустимый объект:
     *     {@link Long }
     *     
     */
    public void setStartTime(Long value) {
        this.startTime = value;
    }

    /**
     * Задает значение свойства startType.
     * 
     * @param value
     *     допустимый объект:
     *     {@link TimeType }
     *     
     */
    public void setStartType(TimeType value) {
        this.startType = value;
    }

    /**
     * Задает значение свойства subType.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setSubType(String value) {
        this.subType = value;
    }

    /**
     * Задает значение свойства tagExceptions.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setTagExceptions(String value) {
        this.tagExceptions = value;
    }

    /**
     * Задает значение свойства tags.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setTags(String value) {
        this.tags = value;
    }

    /**
     * Задает значение свойства targetComparisonTypes.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setTargetComparisonTypes(String value) {
        this.targetComparisonTypes = value;
    }

    /**
     * Задает значение свойства targetValues.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setTargetValues(String value) {
        this.targetValues = value;
    }

    /**
     * Задает значение свойства templateId.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setTemplateId(String value) {
        this.templateId = value;
    }

    /**
     * Задает значение свойства type.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Задает значение свойства userId.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Задает значение свойства userName.
     * 
     * @param value
     *     допустимый объект:
     *     {@link String }
     *     
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Задает значение свойства userType.
     * 
     * @param value
     *     допустимый объект:
     *     {@link CauseType }
     *     
     */
    public void setUserType(CauseType value) {
        this.userType = value;
    }

}
