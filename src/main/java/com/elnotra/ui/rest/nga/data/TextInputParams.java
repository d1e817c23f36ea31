package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * A text input with default, pattern, length bounds and caption lines (e.g. the complexity rules
 * a new password must meet).
 */
@Getter
@Setter
public class TextInputParams
    extends CommandParamWithLabel
{

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    protected List<OperationCaption> caption;
    protected String defaultValue;
    protected Integer maxChars;
    protected Integer minChars;
    protected String regExp;

    /**
     * Never returns null; the list is created on first read and callers add to it.
     */
    public List<OperationCaption> getCaption() {
        if (caption == null) {
            caption = new ArrayList<OperationCaption>();
        }
        return caption;
    }

}
