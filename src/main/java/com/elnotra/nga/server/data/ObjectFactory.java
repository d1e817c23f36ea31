package com.elnotra.nga.server.data;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * An instance factory for the XML-bound data classes of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new {@link TimeSeries} object instance.
     *
     * @return a {@link TimeSeries} instance.
     */
    public TimeSeries createTimeSeries() {
        // JAXB finds these factories through @XmlRegistry. Each call returns a fresh empty object;
        // TimeSeries lists stay null until first accessed.
        return new TimeSeries();
    }

    /**
     * Create a new {@link Point} object instance.
     *
     * @return a {@link Point} instance.
     */
    public Point createPoint() {
        return new Point();
    }

    /**
     * Create a new {@link Event} object instance.
     *
     * @return a {@link Event} instance.
     */
    public Event createEvent() {
        return new Event();
    }

}
