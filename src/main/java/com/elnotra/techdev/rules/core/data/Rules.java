/*
 * Root rules element. With field access, JAXB fills the list with rule children, and getRule
 * creates the list on first use.
 */
package com.elnotra.techdev.rules.core.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rules of a site, {@code <rules xmlns="rules-core"><rule .../></rules>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rule"
})
@XmlRootElement(name = "rules")
public class Rules
    extends Endpoint
{

    // With no annotation, field access maps each entry to a child element named rule.
    protected List<Rule> rule;

    public List<Rule> getRule() {
        // getRule never returns null and hands out the live list, so adding to it changes what
        // gets marshalled.
        if (rule == null) {
            rule = new ArrayList<Rule>();
        }
        return this.rule;
    }

}
