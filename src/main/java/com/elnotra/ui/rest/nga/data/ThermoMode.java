package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A thermostat mode select with its label.
 */
@Getter
@Setter
public class ThermoMode
    extends CommandSelectOptions
{

    protected String label;

}
