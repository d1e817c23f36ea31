/*
 * The wire form is the constant name, so "OPT_IN" parses but "opt_in" makes valueOf throw.
 */
package com.elnotra.ui.rest.nga.data.v501;

@SuppressWarnings("compile")
public enum ContactStatus
{

    UNKNOWN,
    OPT_OUT,
    OPT_IN;

    public String value()
    {
        return name();
    }

    public static ContactStatus fromValue(String v)
    {
        return valueOf(v);
    }

}
