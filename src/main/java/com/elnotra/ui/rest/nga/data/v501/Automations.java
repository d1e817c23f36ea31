package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

@SuppressWarnings("compile")
public class Automations
    extends Endpoint
{

    protected java.util.List<Automation> automation;

    /**
     * Gets the value of the automation property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the automation property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAutomation().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Automation }
     */
    public java.util.List<Automation> getAutomation()
    {
        if (automation == null) {
            automation = new ArrayList<Automation>();
        }
        return automation;
    }

}
