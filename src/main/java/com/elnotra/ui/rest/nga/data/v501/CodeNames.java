package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Code name list with an optional maxCodes value; nothing here stops the list from growing past
 * maxCodes.
 */
@SuppressWarnings("compile")
public class CodeNames
{

    protected java.util.List<CodeName> codeName;
    /**
     * An Integer that is null when not supplied; unboxing it without a check throws
     * NullPointerException.
     */
    protected Integer maxCodes;

    /**
     * Gets the value of the codeName property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the codeName property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getCodeName().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeName }
     */
    public java.util.List<CodeName> getCodeName()
    {
        // Never returns null; the list is created empty on the first call.
        if (codeName == null) {
            codeName = new ArrayList<CodeName>();
        }
        return codeName;
    }

    /**
     * Gets the value of the maxCodes property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getMaxCodes()
    {
        return maxCodes;
    }

    /**
     * Sets the value of the maxCodes property.
     *
     * @param value allowed object is
     * {@link Integer }
     */
    public void setMaxCodes(Integer value)
    {
        this.maxCodes = value;
    }

}
