/*
 * Holds a rule's description, a default string and a list of Arg objects that getArg creates empty
 * on its first call.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Rule {

    protected java.util.List<Arg> arg;
    /**
     * The leading underscore is needed because default is a Java keyword; the accessors expose the
     * field as getDefault and setDefault.
     */
    protected String _default;
    protected String description;

    public java.util.List<Arg> getArg() {
        if (arg == null) {
            arg = new ArrayList<Arg>();
        }
        return this.arg;
    }

    public String getDefault() {
        return _default;
    }

    public String getDescription() {
        return description;
    }

    public void setDefault(String value) {
        this._default = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
