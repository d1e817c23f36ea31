/*
 * Maps the three string values of the XML timeType schema type to enum constants, and fromValue
 * turns such a string back into its constant.
 */
package com.elnotra.techdev.rules.core.data;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "timeType")
@XmlEnum
public enum TimeType {
    @XmlEnumValue("timeOfDay")
    TIME_OF_DAY("timeOfDay"),
    @XmlEnumValue("sunrise")
    SUNRISE("sunrise"),
    @XmlEnumValue("sunset")
    SUNSET("sunset");
    private final String value;

    TimeType(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, so "Sunrise" or null finds nothing and throws
     * IllegalArgumentException.
     */
    public static TimeType fromValue(String v) {
        for (TimeType c : TimeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
