/*
 * Wraps one Partitions value for an Endpoint subtype; it is null until setPartitions is called and
 * is stored by reference.
 */
package com.elnotra.data;

public class SecurityPanelConfig
    extends Endpoint
{
    protected Partitions partitions;
    
    public SecurityPanelConfig()
    {
    }
    
    public Partitions getPartitions()
    {
        return this.partitions;
    }
    
    public void setPartitions(Partitions partitions)
    {
        this.partitions = partitions;
    }
}
