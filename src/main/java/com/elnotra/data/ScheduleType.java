/*
 * Ties each schedule type to its string form; fromValue scans the constants for an exact,
 * case-sensitive match, so "Repeating" yields REPEATING while "repeating", null or unknown text
 * throws IllegalArgumentException.
 */
package com.elnotra.data;

/**
 * Different types of schedules.
 * 
 */
public enum ScheduleType 
{
    ONETIME("Onetime"),REPEATING("Repeating"),RANDOM("Random"),MONITOR("Monitor");
    private final String value;
    
    ScheduleType(String v)
        {
        value = v;
        }
    
    public static ScheduleType fromValue(String v)
    {
        if(v != null)
        {
        for(ScheduleType c : ScheduleType.values())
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
