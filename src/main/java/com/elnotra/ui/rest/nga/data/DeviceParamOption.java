package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A device to pick (label, value) with the push channel id it registered.
 */
@Getter
@Setter
public class DeviceParamOption
    extends Label
{

    protected String channelID;

}
