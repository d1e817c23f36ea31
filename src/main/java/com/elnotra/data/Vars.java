/*
 * Holds a count and a list of Var objects without extending Endpoint; getVar creates the list
 * lazily, and count is set apart from its size.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Vars
{

    protected int count;
    protected java.util.List<Var> var;

    public int getCount() {
        return count;
    }

    public java.util.List<Var> getVar() {
        if (var == null) {
            var = new ArrayList<Var>();
        }
        return this.var;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
