/*
 * Holds a rule template element for JAXB with field access. inputs and conditionalTemplates map to
 * required child elements in that order, and description and id map to attributes. The accessors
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
 * Template of a rule: its inputs and the templates of its conditionals.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ruleTemplate", propOrder = {
    "inputs",
    "conditionalTemplates"
})
public class RuleTemplate
    extends Endpoint
{

    // Without schema validation an absent element simply leaves this field null.
    @XmlElement(required = true)
    protected Inputs inputs;
    @XmlElement(required = true)
    protected ConditionalTemplates conditionalTemplates;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "id")
    protected String id;

    public ConditionalTemplates getConditionalTemplates() {
        return conditionalTemplates;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public Inputs getInputs() {
        return inputs;
    }

    public void setConditionalTemplates(ConditionalTemplates value) {
        this.conditionalTemplates = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setInputs(Inputs value) {
        this.inputs = value;
    }

}
