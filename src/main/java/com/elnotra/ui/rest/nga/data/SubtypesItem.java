package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Device sub type of a device: id of the device, its type and the sub type value.
 */
@Getter
@Setter
public class SubtypesItem {

    protected String deviceType;
    protected String id;
    protected String value;

}
