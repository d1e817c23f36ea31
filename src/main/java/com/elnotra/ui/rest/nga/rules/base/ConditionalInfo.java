/*
 * Plain holder of a rule's description and template id, with one getter and one setter each and no
 * checks on the values.
 */
package com.elnotra.ui.rest.nga.rules.base;

/**
 * Container for the rule conditional properties.
 */
public class ConditionalInfo {

    private String description;
    private String templateId;

    public String getDescription() {
        return description;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
