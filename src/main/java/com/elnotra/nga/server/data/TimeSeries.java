package com.elnotra.nga.server.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for timeSeries complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="timeSeries">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="point" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="event" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="interval" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="after" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="before" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="mediaType" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="unit" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeSeries", propOrder = {"point", "event"})
public class TimeSeries {

    // propOrder fixes the XML output as all point elements followed by all event elements.
    // Renaming either field means updating propOrder, or JAXB rejects the class.
    @XmlElement(nillable = true, required = true)
    protected List<Point> point;
    // Under field access this unannotated list is still bound as an element named "event".
    protected List<Event> event;
    // interval, after and before are primitives, so an attribute missing from the document leaves
    // 0 rather than null.
    @XmlAttribute(name = "interval", required = true)
    protected long interval;
    // after and before bound the time window. Nothing in this class checks that after is no
    // greater than before or that interval is positive.
    @XmlAttribute(name = "after", required = true)
    protected long after;
    @XmlAttribute(name = "before", required = true)
    protected long before;
    // On reading, mediaType and unit are trimmed and their inner whitespace collapsed, e.g. " kWh
    // " reads as "kWh".
    @XmlAttribute(name = "mediaType")
    @XmlSchemaType(name = "token")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String mediaType;
    @XmlAttribute(name = "unit")
    @XmlSchemaType(name = "token")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String unit;

    /**
     * Gets the value of the point property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the point property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPoint().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Point }
     */
    public List<Point> getPoint() {
        // Lazy creation means the getter never returns null, even when the XML held no point
        // elements.
        if (point == null) {
            point = new ArrayList<Point>();
        }
        // Callers add to this live list directly, since the class has no setter for it.
        return this.point;
    }

    /**
     * Gets the value of the event property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the event property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEvent().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Event }
     */
    public List<Event> getEvent() {
        // Lazy creation works as in getPoint: a TimeSeries without event elements returns an empty
        // list, never null.
        if (event == null) {
            event = new ArrayList<Event>();
        }
        return this.event;
    }

    /**
     * Gets the value of the interval property.
     *
     * @return possible object is
     * {@link Long }
     */
    public long getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setInterval(long value) {
        this.interval = value;
    }

    /**
     * Gets the value of the after property.
     *
     * @return possible object is
     * {@link Long }
     */
    public long getAfter() {
        return after;
    }

    /**
     * Sets the value of the after property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setAfter(long value) {
        this.after = value;
    }

    /**
     * Gets the value of the before property.
     *
     * @return possible object is
     * {@link Long }
     */
    public long getBefore() {
        return before;
    }

    /**
     * Sets the value of the before property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setBefore(long value) {
        this.before = value;
    }

    /**
     * Gets the value of the mediaType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * Sets the value of the mediaType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMediaType(String value) {
        this.mediaType = value;
    }

    /**
     * Gets the value of the unit property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Sets the value of the unit property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUnit(String value) {
        this.unit = value;
    }

}
