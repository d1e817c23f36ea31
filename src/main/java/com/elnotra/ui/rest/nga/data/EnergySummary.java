/*
 * Summary adding graph data, an icon, two status text lines and a wattage value held as a String.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnergySummary
    extends Oldsummary
{

    protected GraphData graphData;
    protected String icon;
    protected String statusTxtLine1;
    protected String statusTxtLine2;
    protected String valueInWatts;

}
