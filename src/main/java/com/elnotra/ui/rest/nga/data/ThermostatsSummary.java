/*
 * Adds one GraphData field to the inherited summary; it starts null and changes only through its
 * setter.
 */
package com.elnotra.ui.rest.nga.data;

public class ThermostatsSummary extends Oldsummary {
    
    protected GraphData                 graphData;


    public GraphData getGraphData() {
        return graphData;
    }

    public void setGraphData(GraphData graphData) {
        this.graphData = graphData;
    }

}
