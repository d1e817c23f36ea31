package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-kласс для triggers complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "triggers", propOrder = {
    "trigger"
})
public class Triggers
    extends Endpoint
{

    // With no @XmlElement and FIELD access, each list item binds to an element named after the
    // field, which is trigger.
    protected List<Trigger> trigger;

    /**
     * Gets the value of the trigger property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trigger property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTrigger().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Объекты следующих типов доступны в коллекции:
     * {@link Trigger }
     * 
     * 
     */
    public List<Trigger> getTrigger() {
        // The list is created on first access so callers never see null, so with no trigger
        // elements this returns an empty list, and marshalling that list writes no elements.
        if (trigger == null) {
            trigger = new ArrayList<Trigger>();
        }
        return this.trigger;
    }

}
