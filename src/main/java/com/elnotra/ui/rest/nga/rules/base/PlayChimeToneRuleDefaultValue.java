/*
 * Renders a chime id and a tone id as a small JSON string that serves as a rule's default values
 * through the RuleDefaultValue interface.
 */
package com.elnotra.ui.rest.nga.rules.base;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayChimeToneRuleDefaultValue implements RuleDefaultValue {

    static final Logger log = LoggerFactory.getLogger(PlayChimeToneRuleDefaultValue.class);

    public PlayChimeToneRuleDefaultValue() {
    }

    public PlayChimeToneRuleDefaultValue(final String chimeId, final String toneId) {
        this.chimeId = chimeId;
        this.toneId = toneId;
    }

    private String chimeId;
    private String toneId;

    @Override
    public String defaultValuesToString() {
        // Stays empty if building the JSON throws, so callers get an empty string instead of an
        // exception.
        String defaultValue = "";
        try {
            JSONObject json = new JSONObject();
            // This key is spelled toneID with a capital ID while the other is chimeId; readers
            // must match each spelling exactly.
            json.put("toneID", toneId);
            json.put("chimeId", chimeId);

            defaultValue = json.toString();
        } catch (JSONException e) {
            log.error("Error got while building the defaultValues for play tone on chime", e);
        }
        return defaultValue;
    }

    public String getChimeId() {
        return chimeId;
    }

    public String getToneId() {
        return toneId;
    }

    public void setChimeId(final String chimeId) {
        this.chimeId = chimeId;
    }

    public void setToneId(final String toneId) {
        this.toneId = toneId;
    }
}
