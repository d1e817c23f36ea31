package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionTemplates", propOrder = {
    "actionTemplate"
})
public class ActionTemplates
    extends Endpoint
{

    // One list entry per repeated actionTemplate element, kept in document order.
    @XmlElement(required = true)
    protected List<ActionTemplate> actionTemplate;

    /**
     * Gets the value of the actionTemplate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the actionTemplate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getActionTemplate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ActionTemplate }
     * 
     * 
     */
    public List<ActionTemplate> getActionTemplate() {
        // Created on first access, so callers never get null. After this call an absent list and
        // an empty one look the same, and both marshal to no actionTemplate elements.
        if (actionTemplate == null) {
            actionTemplate = new ArrayList<ActionTemplate>();
        }
        return this.actionTemplate;
    }

}
