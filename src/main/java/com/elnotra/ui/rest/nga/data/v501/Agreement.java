package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * A named agreement with its consent records; name may be null, since no constructor or setter
 * here requires it.
 */
@SuppressWarnings("compile")
public class Agreement
{

    protected java.util.List<Consent> consent;
    protected String name;

    /**
     * Gets the value of the consent property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the consent property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getConsent().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Consent }
     */
    public java.util.List<Consent> getConsent()
    {
        // Lazy creation means this is never null, and an absent list and an empty one look the
        // same to callers.
        if (consent == null) {
            consent = new ArrayList<Consent>();
        }
        return consent;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setName(String value)
    {
        this.name = value;
    }

}
