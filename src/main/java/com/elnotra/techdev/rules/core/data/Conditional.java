/*
 * Holds one conditional element for JAXB with field access. triggers and actions map to required
 * child elements in that order; description, id and templateId map to attributes. The accessors
 * only read and write the fields.
 */
package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One condition of a rule: the triggers that start it and the actions it runs, made from the
 * template templateId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conditional", propOrder = {
    "triggers",
    "actions"
})
public class Conditional
    extends Endpoint
{

    // required = true shapes the schema JAXB derives. Unmarshalling without a schema does not
    // enforce it, so getTriggers and getActions can return null.
    @XmlElement(required = true)
    protected Triggers triggers;
    @XmlElement(required = true)
    protected Actions actions;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "id")
    protected String id;
    // Stored as given; nothing in this class resolves it to a template.
    @XmlAttribute(name = "templateId")
    protected String templateId;

    public Actions getActions() {
        return actions;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public Triggers getTriggers() {
        return triggers;
    }

    public void setActions(Actions value) {
        this.actions = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setTemplateId(String value) {
        this.templateId = value;
    }

    public void setTriggers(Triggers value) {
        this.triggers = value;
    }

}
