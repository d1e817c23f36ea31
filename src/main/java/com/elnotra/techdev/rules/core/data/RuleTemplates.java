package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ruleTemplates", propOrder = {
    "ruleTemplate"
})
public class RuleTemplates
    extends Endpoint
{

    // Repeated ruleTemplate elements, one entry each, kept in document order.
    @XmlElement(required = true)
    protected List<RuleTemplate> ruleTemplate;

    /**
     * Gets the value of the ruleTemplate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ruleTemplate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRuleTemplate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RuleTemplate }
     * 
     * 
     */
    public List<RuleTemplate> getRuleTemplate() {
        // Created on first access. An empty list marshals to no ruleTemplate elements, the same as
        // a list never touched.
        if (ruleTemplate == null) {
            ruleTemplate = new ArrayList<RuleTemplate>();
        }
        return this.ruleTemplate;
    }

}
