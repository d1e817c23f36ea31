/*
 * Wraps a list of strings on top of Endpoint; getSubstring creates the list on first use and
 * returns it for direct editing.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Substrings extends Endpoint
{

    protected java.util.List<String> substring;

    public java.util.List<String> getSubstring() {
        if (substring == null) {
            substring = new ArrayList<String>();
        }
        return this.substring;
    }

}
