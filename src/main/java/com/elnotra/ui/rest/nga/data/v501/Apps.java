package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * App list plus a count; setCount stores the given value without comparing it to the list size.
 */
@SuppressWarnings("compile")
public class Apps
    extends Endpoint
{

    protected java.util.List<App> app;
    protected int count;

    /**
     * Gets the value of the app property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the app property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getApp().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link App }
     */
    public java.util.List<App> getApp()
    {
        // The first call creates an empty list; later calls return that same instance.
        if (app == null) {
            app = new ArrayList<App>();
        }
        return app;
    }

    /**
     * Gets the value of the count property.
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Sets the value of the count property.
     */
    public void setCount(int value)
    {
        this.count = value;
    }

}
