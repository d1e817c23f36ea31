package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-kласс для triggerTemplates complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "triggerTemplates", propOrder = {
    "triggerTemplate"
})
public class TriggerTemplates
    extends Endpoint
{

    // This field is null until the getter runs when a document has no triggerTemplate elements,
    // because required = true is not enforced on unmarshal.
    @XmlElement(required = true)
    protected List<TriggerTemplate> triggerTemplate;

    /**
     * Gets the value of the triggerTemplate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the triggerTemplate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTriggerTemplate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Объекты следующих типов доступны в коллекции:
     * {@link TriggerTemplate }
     * 
     * 
     */
    public List<TriggerTemplate> getTriggerTemplate() {
        // The list is created on first access so callers never see null, and the same live list is
        // returned after that.
        if (triggerTemplate == null) {
            triggerTemplate = new ArrayList<TriggerTemplate>();
        }
        return this.triggerTemplate;
    }

}
