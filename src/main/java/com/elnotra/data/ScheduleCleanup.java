/*
 * Maps each cleanup mode to the string held in value; fromValue matches that string exactly and
 * case-sensitively, so "Auto" gives AUTO while "auto", null or any other text throws
 * IllegalArgumentException carrying the input.
 */
package com.elnotra.data;

/**
 * Controls how a Schedule automatically cleans up after firing.
 * 
 */
public enum ScheduleCleanup
{
    NONE("None"),AUTO("Auto");
    private final String value;
    
    ScheduleCleanup(String v)
        {
        value = v;
        }
    
    public static ScheduleCleanup fromValue(String v)
    {
        if(v != null)
        {
            for(ScheduleCleanup c : ScheduleCleanup.values())
            {
                if(v.equals(c.value))
                {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(v);
    }
    
    public final String value()
        {
        return value;
        }
}
