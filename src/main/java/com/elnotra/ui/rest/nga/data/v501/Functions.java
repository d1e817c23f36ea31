/*
 * Holds the Function objects attached to an Endpoint in a list created empty on first access, plus
 * a count that is set separately.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Functions {

    protected int count;
    protected List<Function> function;

    public int getCount() {
        return count;
    }

    public List<Function> getFunction() {
        if (function == null) {
            function = new ArrayList<Function>();
        }
        return this.function;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
