package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conditionalTemplates", propOrder = {
    "conditionalTemplate"
})
public class ConditionalTemplates
    extends Endpoint
{

    // Repeated conditionalTemplate elements, one entry each, in document order.
    @XmlElement(required = true)
    protected List<ConditionalTemplate> conditionalTemplate;

    /**
     * Gets the value of the conditionalTemplate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the conditionalTemplate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConditionalTemplate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConditionalTemplate }
     * 
     * 
     */
    public List<ConditionalTemplate> getConditionalTemplate() {
        // Created on first access. An empty list marshals to no conditionalTemplate elements, the
        // same as never calling this getter, even though the schema marks the element required.
        if (conditionalTemplate == null) {
            conditionalTemplate = new ArrayList<ConditionalTemplate>();
        }
        return this.conditionalTemplate;
    }

}
