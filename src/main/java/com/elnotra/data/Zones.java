/*
 * Holds a list of Zone objects with two flags, learning and testing, on top of Endpoint.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Zones
    extends Endpoint
{

    /**
     * Both flags are boxed and null until set, so unboxing isLearning() or isTesting() then throws
     * NullPointerException.
     */
    protected Boolean learning;
    protected Boolean testing;
    protected java.util.List<Zone> zone;

    /**
     * Creates the list on first call and returns the live list, so anything added through it
     * changes this object.
     */
    public java.util.List<Zone> getZone() {
        if (zone == null) {
            zone = new ArrayList<Zone>();
        }
        return this.zone;
    }

    public Boolean isLearning() {
        return learning;
    }

    public Boolean isTesting() {
        return testing;
    }

    public void setLearning(Boolean value) {
        this.learning = value;
    }

    public void setTesting(Boolean value) {
        this.testing = value;
    }

}
