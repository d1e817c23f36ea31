package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Wrapper holding only the agreement list, with no count field.
 */
@SuppressWarnings("compile")
public class Agreements
{

    protected java.util.List<Agreement> agreement;

    /**
     * Gets the value of the agreement property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the agreement property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAgreement().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Agreement }
     */
    public java.util.List<Agreement> getAgreement()
    {
        // Created on first call, so callers can add without a null check and never receive null.
        if (agreement == null) {
            agreement = new ArrayList<Agreement>();
        }
        return agreement;
    }

}
