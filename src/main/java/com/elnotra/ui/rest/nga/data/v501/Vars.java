package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Vars {

    /**
     * count is set independently and is not kept in step with the size of var.
     */
    protected int count;

    protected java.util.List<Var> var;

    /**
     * Gets the value of the count property.
     * 
     */
    public int getCount() {
        return count;
    }

    /**
     * Gets the value of the var property.
     * 
     */
    public java.util.List<Var> getVar() {
        // Created on first access; the returned list is the live field, never null.
        if (var == null) {
            var = new ArrayList<Var>();
        }
        return this.var;
    }

    /**
     * Sets the value of the count property.
     * 
     */
    public void setCount(int value) {
        this.count = value;
    }

}
