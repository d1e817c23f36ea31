/*
 * Group object item carrying an energy meter's state, with no commands field.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnergyMeterItem
    extends GroupObjectItem
{

    protected EnergyMeterState state;

}
