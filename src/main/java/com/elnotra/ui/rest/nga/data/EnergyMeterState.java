/*
 * Energy meter state: a Float level with short and long unit texts.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnergyMeterState
    extends GroupObjectItemState
{

    protected Float level;
    protected String longUnitTxt;
    protected String shortUnitTxt;

}
