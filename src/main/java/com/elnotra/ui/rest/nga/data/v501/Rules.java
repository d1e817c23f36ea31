/*
 * Holds Rule objects in a list that getRule creates empty on first call; callers fill that live
 * list directly, as no setter exists.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Rules
    extends Endpoint
{

    protected List<Rule> rule;

    public List<Rule> getRule() {
        if (rule == null) {
            rule = new ArrayList<Rule>();
        }
        return this.rule;
    }

}
