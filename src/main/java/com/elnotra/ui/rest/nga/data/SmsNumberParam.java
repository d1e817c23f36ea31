package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * An SMS number to keep or remove (type boolean).
 */
@Getter
@Setter
public class SmsNumberParam
    extends CommandParamWithLabel
{

    protected boolean defaultValue;

}
