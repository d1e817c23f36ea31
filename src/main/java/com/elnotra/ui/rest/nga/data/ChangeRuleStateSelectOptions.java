package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A rule switch (type boolean) with its label and caption.
 */
@Getter
@Setter
public class ChangeRuleStateSelectOptions
    extends CommandParamWithLabel
{

    protected String caption;

}
