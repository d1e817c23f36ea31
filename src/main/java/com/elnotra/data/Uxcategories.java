/*
 * Wraps a list of Uxcategory objects without extending Endpoint; the getter builds the list on
 * first call and returns it live.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Uxcategories
{

    protected java.util.List<Uxcategory> uxcategories;

    public java.util.List<Uxcategory> getUxcategories() {
        if (uxcategories == null) {
            uxcategories = new ArrayList<Uxcategory>();
        }
        return this.uxcategories;
    }

}
