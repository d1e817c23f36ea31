package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conditionals", propOrder = {
    "conditional"
})
public class Conditionals
    extends Endpoint
{

    // No @XmlElement is needed: field access maps this list to repeated conditional elements named
    // after the field.
    protected List<Conditional> conditional;

    /**
     * Gets the value of the conditional property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the conditional property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConditional().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Conditional }
     * 
     * 
     */
    public List<Conditional> getConditional() {
        // Never returns null. A Conditionals read with no conditional children yields an empty
        // list here.
        if (conditional == null) {
            conditional = new ArrayList<Conditional>();
        }
        return this.conditional;
    }

}
