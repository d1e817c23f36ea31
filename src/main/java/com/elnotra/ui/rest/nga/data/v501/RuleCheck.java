/*
 * Repeats Rule's argument list, default and description as an Endpoint subtype and adds a
 * free-text status string. It does not extend Rule, so a RuleCheck cannot be passed where a Rule
 * is expected.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class RuleCheck
    extends Endpoint
{

    protected java.util.List<Arg> arg;
    protected String _default;
    protected String description;
    protected String status;

    /**
     * Created empty on the first call and modified in place; the list has no setter.
     */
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

    public String getStatus() {
        return status;
    }

    public void setDefault(String value) {
        this._default = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

}
