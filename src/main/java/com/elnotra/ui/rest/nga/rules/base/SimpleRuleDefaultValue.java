/*
 * Renders the home and away flags as a JSON string such as
 * {"homeEnabled":true,"awayEnabled":false}, with key order not fixed, serving as a rule's default
 * values through RuleDefaultValue.
 */
package com.elnotra.ui.rest.nga.rules.base;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleRuleDefaultValue implements RuleDefaultValue {

    static final Logger log = LoggerFactory.getLogger(SimpleRuleDefaultValue.class);

    /**
     * Leaves both flags false, giving false for homeEnabled and awayEnabled in the JSON.
     */
    public SimpleRuleDefaultValue() {
    }

    public SimpleRuleDefaultValue(final boolean homeEnabled, final boolean awayEnabled) {
        this.homeEnabled = homeEnabled;
        this.awayEnabled = awayEnabled;
    }

    private boolean homeEnabled;
    private boolean awayEnabled;

    @Override
    public String defaultValuesToString() {
        // Returned as an empty string when building throws; the failure is only logged.
        String defaultValue = "";
        try {
            JSONObject json = new JSONObject();
            // Booleans go in as JSON true or false, not as strings.
            json.put("homeEnabled", homeEnabled);
            json.put("awayEnabled", awayEnabled);

            defaultValue = json.toString();
        } catch (JSONException e) {
            log.error("Error got while building the defaultValues for sensor", e);
        }
        return defaultValue;
    }

    public boolean isAwayEnabled() {
        return awayEnabled;
    }

    public boolean isHomeEnabled() {
        return homeEnabled;
    }

    public void setAwayEnabled(final boolean awayEnabled) {
        this.awayEnabled = awayEnabled;
    }

    public void setHomeEnabled(final boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
    }
}
