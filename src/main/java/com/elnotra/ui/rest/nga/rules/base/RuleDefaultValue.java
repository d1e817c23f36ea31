/*
 * Implementations render their default settings as one string, here JSON.
 */
package com.elnotra.ui.rest.nga.rules.base;

public interface RuleDefaultValue {

    String defaultValuesToString();

}
