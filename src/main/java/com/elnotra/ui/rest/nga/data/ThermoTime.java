package com.elnotra.ui.rest.nga.data;

/**
 * A time of a thermostat schedule with its label.
 */
public class ThermoTime
    extends CommandParamWithLabel
{

}
