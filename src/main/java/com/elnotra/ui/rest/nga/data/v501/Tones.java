/*
 * Holds Tone objects in a list created on first getTone call; with no setter, callers add to that
 * returned list.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Tones {

    protected List<Tone> tone;

    public List<Tone> getTone() {
        if (tone == null) {
            tone = new ArrayList<Tone>();
        }
        return this.tone;
    }

}
