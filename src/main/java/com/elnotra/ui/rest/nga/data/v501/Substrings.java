/*
 * Holds a list of strings that getSubstring creates empty on first call and returns live for
 * callers to fill, with no setter.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Substrings
    extends Endpoint
{

    protected List<String> substring;

    public List<String> getSubstring() {
        if (substring == null) {
            substring = new ArrayList<String>();
        }
        return this.substring;
    }

}
